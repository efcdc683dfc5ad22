package com.baidu.multiaccount.widgets.quickaction2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.utils.CommonUiUtils;

import java.util.ArrayList;

/**
 * QuickAction2 shows a popup window to display a list of properties that
 * can perform actions associated with a particular item. The layout of the
 * popup and list items are fully customizable.
 */
public class QuickAction2 extends CustomPopupWindow2 {
    
    private final RelativeLayout root;
    
    /** A drop-down menu has an arrow that is pointed up */
    private static final int ARROW_UP = 0;
    
    /** A drop-down menu has an arrow that is pointed down */
    private static final int ARROW_DOWN = 1;
    
    /** Animate the QuickAction from the left of the anchor */ 
    protected static final int ANIM_GROW_FROM_LEFT = 1;
    
    /** Animate the QuickAction from the right of the anchor */
    protected static final int ANIM_GROW_FROM_RIGHT = 2;

    /** Animate the QuickAction from the center of the anchor */
    protected static final int ANIM_GROW_FROM_CENTER = 3;
    
    /**
     * Animate the QuickAction by pivoting (rotating X-Axis) from the
     * center of the anchor
     */
    protected static final int ANIM_REFLECT = 4;
    
    /** Pick left, center or right animation from the anchor's horizontal position */
    protected static final int ANIM_AUTO = 5;
    
    private final Context context;
    private int animStyle;
    private ViewGroup mTrack;
    private ImageView mArrowDown;
    private ImageView mArrowUp;
    private final LayoutInflater inflater;
    private ScrollView scroller;
    private ArrayList<ActionItem2> actionList;
    
    private int mSelectedIndex = -1;
    private boolean mShowAllIcon = false;
    
    private int mItemResId = -1;
    private int mSeparatorResId = -1;
    
    /**
     * Constructor for default vertical layout
     * 
     * @param anchor  The view that the QuickAction will be displayed next to
     */
    public QuickAction2(View anchor) {
        super(anchor);
        // 不显示分割线和箭头
        mSeparatorResId = 0;
        actionList = new ArrayList<ActionItem2>();
        context   = anchor.getContext();
        inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (RelativeLayout) inflater.inflate(R.layout.quickaction2_popup, null);
        
        initViews();
        
        setContentView(root);
    }
    
    /**
     * Constructor for item layout xml.
     * 
     * @param anchor
     * @param itemResId
     */
    public QuickAction2(View anchor, int itemResId) {
        super(anchor);
        this.mItemResId = itemResId;
        // 不显示分割线和箭头
        mSeparatorResId = 0;
        actionList = new ArrayList<ActionItem2>();
        context   = anchor.getContext();
        inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (RelativeLayout) inflater.inflate(R.layout.quickaction2_popup, null);
        
        initViews();
        
        setContentView(root);        
    }
    
    /**
     * Constructor for item layout xml and separator layout xml
     * 
     * @param anchor
     * @param popupResId
     * @param itemResId
     * @param separatorResId
     */
    public QuickAction2(View anchor, int popupResId, int itemResId, int separatorResId) {
        super(anchor);
        this.mItemResId = itemResId;
        this.mSeparatorResId = separatorResId;
        actionList = new ArrayList<ActionItem2>();
        context   = anchor.getContext();
        inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (RelativeLayout) inflater.inflate(popupResId, null);
        
        initViews();
        
        setContentView(root);                
    }
    
    private void initViews() {
        // A separator id of 0 means no separators and no arrows; -1 means the default separator
        // layout; any other value is a custom separator layout.
        if (mSeparatorResId != 0) {
            mArrowDown = (ImageView) root.findViewById(R.id.quickaction2_arrow_down);
            mArrowUp = (ImageView) root.findViewById(R.id.quickaction2_arrow_up);
        }
        mTrack = (ViewGroup) root.findViewById(R.id.quickaction2_tracks);
        scroller = (ScrollView) root.findViewById(R.id.quickaction2_scroller);
        animStyle = ANIM_AUTO;
    }
    
    /**
     * Set animation style
     * 
     * @param animStyle animation style, default is set to ANIM_AUTO
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * Add action item
     * 
     * @param action {@link ActionItem2}
     */
    public void addActionItem(ActionItem2 action) {        
        actionList.add(action);
    }

    /**
     * Set the target list's selected index. SelectedIndex means there is
     * a target item selected 
     *  
     * @param selectedIndex
     */
    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }
    
    /**
     * boolean param to decide whether to show all icon
     * 
     * @param showAllIcon
     */
    public void setShowAllIcon(boolean showAllIcon) {
        this.mShowAllIcon = showAllIcon;
    }
    
    /**
     * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
     */
    public void show () {
        this.show(null);
    }
    
    public void show (Rect rect) {
        this.show(rect, false);
    }
    
    public void show(Rect rect, boolean noUp2DownFlip) {
        preShow();
        Rect anchorRect;
        if (null == rect) {
            //1. 获取安装点View的绝对位置信息
            Rect selfRect = new Rect();
            View anchor = this.anchor;
            anchorRect = new Rect();
            anchor.getGlobalVisibleRect(selfRect);
            
            try {
                //尝试利用它的父Layout来获取全局相对位置
                View parent = (View) anchor.getParent();
                parent.getGlobalVisibleRect(anchorRect);
                // The parent becomes the anchor only when its visible rect is non-empty and does
                // not contain the anchor's own rect. The swap is stored in the field, so later
                // calls and showAtLocation start from the parent.
                if (anchorRect.isEmpty() || anchorRect.contains(selfRect)) {
                    anchorRect = selfRect;
                } else {
                    this.anchor = parent;
                }
            } catch (Exception e) {
                anchorRect = selfRect;
            }
        } else {
            anchorRect = rect;
        }
        
        //2. 创建菜单Items
        createActionList();
        
        //3. 创建根Layout，并设置到Pop layout
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // onMeasure 
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootHeight = root.getMeasuredHeight();
        int rootWidth = root.getMeasuredWidth();
        
        
        //4. 设置显示效果：Arrow的显示和隐藏、动画特效、获取合适的高和宽以及位置坐标。
        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        int windowHeight = windowManager.getDefaultDisplay().getHeight();
        
        int xPos = 0;
        
        // If the popup would run past the right edge, it is pinned flush to it; e.g. window 1080,
        // popup 400, anchor left 800 gives xPos 680.
        if (anchorRect.left + rootWidth > windowWidth) {
            xPos = windowWidth - rootWidth;
        } else {
            // Only an anchor wider than the popup gets the popup centred under it; otherwise the
            // popup starts at the anchor's left edge.
            if (anchorRect.width() > rootWidth) {
                xPos = anchorRect.centerX() - rootWidth / 2;
            } else {
                xPos = anchorRect.left;
            }
        }
        
        boolean isOnTop = false;
        
        int statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.common_status_bar_height);
        int shadowHeight = (int) CommonUiUtils.dp2px(context, 45);
        
        int yPos = 0;
        int topTop = anchorRect.top;
        int bottomHeight = windowHeight - anchorRect.bottom; 
        // The popup goes above only when the space above, less the status bar, beats the space
        // below; e.g. top 1200, status bar 60, window 1920, bottom 1300 compares 1140 with 620, so
        // it opens on top.
        if (topTop - statusBarHeight > bottomHeight) {
            //pop显示在上面
            isOnTop = true;
        } else {
            //pop显示在下面
            isOnTop = false;
        }
        // 如果太长了，要截取
        if (isOnTop && !noUp2DownFlip) {
            if (rootHeight > topTop) {
                yPos = -statusBarHeight;
                //只对Scroller设置高度
                scroller.getLayoutParams().height = topTop - anchor.getHeight(); //减去anchor的高度
            } else {
                yPos = anchorRect.top - rootHeight; //anchor正上方为y坐标
            }
        } else {
            // The popup starts 45dp higher than the anchor's bottom so that it lines up with the
            // anchor.
            yPos = anchorRect.bottom - shadowHeight; //减去pop布局最上面的文件裁剪掉的高度
            // With noUp2DownFlip the popup stays below, so arrow and animation are those of below.
            isOnTop = false;
            if (!noUp2DownFlip) {
                if (rootHeight > bottomHeight) {
                    scroller.getLayoutParams().height = bottomHeight;
                }
            }
        }
        
        // Arrow at the same centerX of anchor
        if (mSeparatorResId != 0) {
            showArrow(isOnTop?ARROW_DOWN:ARROW_UP, anchorRect.centerX() - xPos);
        }
        setAnimationStyle(windowWidth, anchorRect.centerX(), isOnTop);
        window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }
    
    public void showAsDropDown(Activity parent) {
        preShow();
        // anchor's position in its window
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        //2. 创建菜单Items
        createActionList();
        //3. 创建根Layout
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // 必须调用onMeasure才getMeasuredHeight/getMeasuredWidth能获取到相应的宽高
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootWidth = root.getMeasuredWidth();
        //悬浮窗口的起始坐标
        int x = (int) (location[0] + anchor.getWidth() +  CommonUiUtils.dp2px(context, 10) - rootWidth);
        int y = location[1];
        // The animation is fixed here and ignores animStyle; no scroller height is capped on this
        // path.
        window.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
        window.showAtLocation(parent.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
    }
    
    /**
     * Set animation style
     * 
     * @param screenWidth screen width
     * @param anchorCenterX horizontal center of the anchor
     * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
     *          and vice versa
     */
    private void setAnimationStyle(int screenWidth, int anchorCenterX, boolean onTop) {
        
        // arrowPos is in screen coordinates. With no arrow, the anchor centre is used as it
        // stands.
        int arrowPos = anchorCenterX - (mArrowUp==null ? 0 : mArrowUp.getMeasuredWidth()/2);

        switch (animStyle) {
        case ANIM_GROW_FROM_LEFT:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            break;
                
        case ANIM_GROW_FROM_RIGHT:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;
                    
        case ANIM_GROW_FROM_CENTER:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            break;
        
        case ANIM_REFLECT:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
            break;
            
        case ANIM_AUTO:
            // ANIM_AUTO splits the screen into quarters; with width 1080, up to 270 grows from the
            // left, 271 to 809 from the centre, and the rest from the right.
            if (arrowPos <= screenWidth/4) {
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            } else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            } else {
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            }
            
            break;
        }
    }

    /**
     * Create action list; the views of an earlier show are dropped first.
     */
    private void createActionList() {
        View view;
        TextView title;
        mTrack.removeAllViews();

        for (int i = 0; i < actionList.size(); i++) {
            ActionItem2 actionItem2 = actionList.get(i);
            
            // -1 means the default item layout.
            if (mItemResId == -1) {
                view = inflater.inflate(R.layout.quickaction2_item, null);
            } else {
                view = inflater.inflate(mItemResId, null);
            }
            // 设置菜单文本内容
            title = (TextView) view.findViewById(R.id.quickaction2_title);
            // Highlighting applies only when a selection is set and showAllIcon is off; the
            // selected row is blue and all others grey.
            if (!mShowAllIcon && mSelectedIndex != -1) {
                if (mSelectedIndex == i) {
                    title.setTextColor(context.getResources().getColor(R.color.common_blue));
                } else {
                    title.setTextColor(context.getResources().getColor(R.color.common_grey));
                }
            }
            
            actionItem2.setViews(view);
            
            // 是否要显示分割线
            if (i > 0 && mSeparatorResId != 0) {
                mTrack.addView(getSeparator());
            }
            
            mTrack.addView(view);
        }
    }
    
    private View getSeparator() {
        if (mSeparatorResId == -1) {
            return inflater.inflate(R.layout.quickaction2_separator, null);
        } else {
            return inflater.inflate(mSeparatorResId, null);
        }
    }
    
    /**
     * Show arrow
     * 
     * @param whichArrow ARROW_UP or ARROW_DOWN
     * @param requestedX distance from the popup's left edge
     */
    private void showArrow(int whichArrow, int requestedX) {
        final View showArrow = (whichArrow == ARROW_UP) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == ARROW_UP) ? mArrowDown : mArrowUp;

        final int arrowWidth = mArrowUp.getMeasuredWidth();
        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        // requestedX is the anchor centre measured from the popup's left edge. Both arrows use the
        // up arrow's width; e.g. width 40 and requestedX 200 give margin 180, while requestedX 30
        // gives 20.
        if (requestedX > arrowWidth) {
            param.leftMargin = requestedX - arrowWidth / 2;
        } else {
            param.leftMargin = arrowWidth / 2;
        }
        
        hideArrow.setVisibility(View.GONE);
    }
}
