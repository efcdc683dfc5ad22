/*
 * Draws a 3x3 grid of nodes in the centred square of the content area and turns one touch stroke
 * into the ordered list of nodes it passed over. A touch down clears the previous stroke; moves
 * and the final up add each node newly hit, and on up the callback gets a copy of the list and
 * returns the outcome. A wrong answer keeps the stroke red for a second before clearing; any other
 * answer clears at once. mResetCount lets the view notice when the callback reset it itself, so
 * the old stroke is not shown again.
 */
package com.baidu.multiaccount.applocks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.multiaccount.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码面板：节点按行编号 0-8，每个节点一次手势中只能连接一次，
 * 抬起手指时通过 CallBack 交出连接的节点序列
 */
public class GestureLockView extends View {

    /** onFinish 返回 1 表示手势被接受，返回 2 表示手势错误，以错误颜色显示轨迹 **/
    private static final int RESULT_WRONG = 2;

    /**
     * Nodes per side; index i sits at column i % 3 and row i / 3, so node 5 is row 1, column 2.
     */
    private static final int COUNT = 3;

    /**
     * In milliseconds, counted from the up event of a wrong gesture.
     */
    private static final long ERROR_SHOW_TIME = 1000;

    public interface CallBack {
        int onFinish(Password password);
    }

    public static class Password {
        /** 节点编号依次连接而成的字符串 **/
        public String string;
        /** 依次连接的节点编号 **/
        public List<Integer> list;

        /**
         * For example, the list [0, 4, 8] gives the string "048"; indices are single digits, so
         * each string maps to exactly one list.
         */
        Password(List<Integer> list) {
            this.list = list;
            StringBuilder sb = new StringBuilder();
            for (Integer index : list) {
                sb.append(index);
            }
            this.string = sb.toString();
        }
    }

    private CallBack mCallBack;

    /**
     * Node indices in connection order, with no repeats; both the callback and onDraw read it.
     */
    private final ArrayList<Integer> mSelected = new ArrayList<Integer>();

    private final Paint mNodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mCellSize;
    private float mLeft;
    private float mTop;

    /**
     * Last touch point, used to draw the line from the last node to the finger.
     */
    private float mTouchX;
    private float mTouchY;
    private boolean mTouching;
    private boolean mError;

    // reset() 使其增加，用来判断回调中是否已经重置
    private int mResetCount;

    private final Runnable mClearErrorRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureLockView(Context context) {
        super(context);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void reset() {
        // Cancels a pending delayed clear so it cannot wipe a stroke started after this reset.
        removeCallbacks(mClearErrorRunnable);
        mResetCount++;
        mSelected.clear();
        mTouching = false;
        mError = false;
        invalidate();
    }

    // 九宫格取内容区域中居中的正方形
    private void updateGeometry() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, a 300x500 content area gives a 300 square, 100-pixel cells and a top offset
        // of 100 below the padding.
        float size = Math.min(contentWidth, contentHeight);
        mCellSize = size / COUNT;
        mLeft = getPaddingLeft() + (contentWidth - size) / 2;
        mTop = getPaddingTop() + (contentHeight - size) / 2;
    }

    private float centerX(int index) {
        // For example, index 5 has column 2, so its centre is mLeft + 2.5 cells.
        return mLeft + (index % COUNT + 0.5f) * mCellSize;
    }

    private float centerY(int index) {
        return mTop + (index / COUNT + 0.5f) * mCellSize;
    }

    private int hitNode(float x, float y) {
        // The hit radius equals the drawn ring radius; neighbouring centres are one cell apart and
        // 0.6 cell is less than that, so at most one node matches a point.
        float radius = mCellSize * 0.3f;
        for (int i = 0; i < COUNT * COUNT; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recomputed on each event because the size may have changed since the last draw.
        updateGeometry();
        // Returning false on the down event means the rest of that gesture is not delivered, so no
        // stroke starts without a callback or a laid-out size.
        if (mCallBack == null || mCellSize <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Also cancels a red error stroke still waiting to be cleared.
                reset();
                mTouching = true;
                addNode(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouching) {
                    addNode(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouching) {
                    // The up point can still land on a node that no move event hit.
                    addNode(x, y);
                    mTouching = false;
                    onGestureFinish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without calling the callback.
                reset();
                break;
            default:
                break;
        }
        mTouchX = x;
        mTouchY = y;
        invalidate();
        return true;
    }

    private void addNode(float x, float y) {
        int index = hitNode(x, y);
        // A node already in the stroke adds nothing when the finger crosses it again.
        if (index >= 0 && !mSelected.contains(index)) {
            mSelected.add(index);
        }
    }

    private void onGestureFinish() {
        // A stroke that hit no node ends without calling the callback.
        if (mSelected.isEmpty()) {
            return;
        }
        // Taken before the callback, so a reset() run inside it shows up as a changed count.
        int resetCount = mResetCount;
        // The callback gets a copy, so later resets do not change the list it holds.
        int result = mCallBack.onFinish(new Password(new ArrayList<Integer>(mSelected)));
        // 回调中已经重置了面板（界面切换），不再显示旧的轨迹
        if (resetCount != mResetCount) {
            return;
        }
        if (result == RESULT_WRONG) {
            mError = true;
            // The stroke stays red until the delayed reset runs, unless a new touch down resets it
            // first.
            postDelayed(mClearErrorRunnable, ERROR_SHOW_TIME);
        } else {
            reset();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateGeometry();
        int normalColor = getResources().getColor(R.color.common_white_alpha_70);
        // A wrong result draws both the lines and the selected rings in red.
        int pathColor = getResources().getColor(mError ? R.color.common_red : R.color.common_white);

        mLinePaint.setColor(pathColor);
        mLinePaint.setStrokeWidth(mCellSize * 0.06f);
        // Starting at 1 gives each segment a previous node, so a single selected node draws no
        // line.
        for (int i = 1; i < mSelected.size(); i++) {
            int from = mSelected.get(i - 1);
            int to = mSelected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mLinePaint);
        }
        // Only while the finger is down, a line follows from the last node to the finger.
        if (mTouching && !mSelected.isEmpty()) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
        }

        for (int i = 0; i < COUNT * COUNT; i++) {
            boolean selected = mSelected.contains(i);
            // Style and width are set again for each node because the filled inner dot changes the
            // shared paint.
            mNodePaint.setStyle(Paint.Style.STROKE);
            mNodePaint.setStrokeWidth(mCellSize * 0.03f);
            mNodePaint.setColor(selected ? pathColor : normalColor);
            canvas.drawCircle(centerX(i), centerY(i), mCellSize * 0.3f, mNodePaint);
            if (selected) {
                mNodePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), mCellSize * 0.12f, mNodePaint);
            }
        }
    }
}
