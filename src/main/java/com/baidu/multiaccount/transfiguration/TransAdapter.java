/*
 * Binds each TransAppInfo in a shared list to a row showing the app's original icon and name
 * beside its transformed ones, plus one action button. getView picks between two states. With
 * neither a new name nor a new icon, the row shows a placeholder and a purple button that opens
 * TransEditActivity for the package. Otherwise it shows the new values, falling back to the
 * original per field, and a blue button. That button resets the entry, reports a "tr_rm_c" event
 * and rebinds only that row through updateViewAtPosition, which calls getView again. The context
 * must be an Activity and the parent a ListView, because click handlers cast both.
 */
package com.baidu.multiaccount.transfiguration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.multiaccount.R;

import java.util.ArrayList;
import java.util.List;

import app.net.BitmapUtils;
import app.net.EventReporter2;

import org.json.JSONException;
import org.json.JSONObject;

public class TransAdapter extends BaseAdapter {
    private final static String TAG = TransfigurationFragment.class.getSimpleName();
    private final static boolean DEBUG = false;

    /**
     * The initial empty list is replaced by the constructor argument. The adapter keeps the
     * caller's list reference, so changes the caller makes to that list are seen by getCount and
     * getView.
     */
    private List<TransAppInfo> mTransInfoList = new ArrayList<TransAppInfo>();
    private Context mContext;

    public TransAdapter(Context context, List<TransAppInfo> transInfoList) {
        mContext = context;
        mTransInfoList = transInfoList;
    }

    @Override
    public int getCount() {
        return mTransInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTransInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; no stable ids come from the data.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder holder = null;

        // Views are looked up with findViewById only when a row is first inflated. Recycled rows
        // get the cached holder back from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_transfiguration, null);
            holder = new ViewHolder();
            holder.oldIcon = (ImageView) convertView.findViewById(R.id.old_icon);
            holder.oldName = (TextView) convertView.findViewById(R.id.old_appname);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.new_icon);
            holder.newName = (TextView) convertView.findViewById(R.id.new_appname);
            holder.button = (TextView) convertView.findViewById(R.id.btn_trans_or_move);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TransAppInfo appInfo = mTransInfoList.get(position);

        // A null entry or a null package name skips all binding and returns the view as it stands.
        if (appInfo != null) {
            final String packageName = appInfo.getPackageName();

            if (packageName != null) {
                holder.oldIcon.setImageDrawable(TransfigurationHelper.getOriginalIcon(packageName));

                // A null name is shown as empty text so a recycled row does not keep another app's
                // name.
                String name = TransfigurationHelper.getOriginalName(packageName);
                if (name != null) {
                    holder.oldName.setText(name);
                } else {
                    holder.oldName.setText("");
                }

                String newName = appInfo.getNewName();
                BitmapDrawable newIcon = BitmapUtils.toBitmapDrawable(mContext, appInfo.optIcon(mContext));

                // Both the new name and the new icon must be missing for the untransformed state.
                // For example, a new name "Chat 2" with no new icon takes the else branch and
                // shows "Chat 2" with the original icon.
                if ((newName == null || newName.length() == 0) && newIcon == null) {

                    holder.newIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trans_not));
                    holder.newName.setText(mContext.getString(R.string.trans_not));

                    // A stroke-only rounded rectangle is built fresh on each bind. Only the fill
                    // below KitKat is set explicitly, to white.
                    GradientDrawable myGrad = new GradientDrawable();
                    myGrad.setStroke(mContext.getResources().getDimensionPixelOffset(R.dimen.semi_corner_button_width), mContext.getResources().getColor(R.color.common_purple));
                    myGrad.setCornerRadius(mContext.getResources().getDimensionPixelOffset(R.dimen.semi_corner_button_radius));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        myGrad.setColor(mContext.getResources().getColor(R.color.common_white));
                    }
                    holder.button.setBackgroundDrawable(myGrad);
                    holder.button.setText(mContext.getResources().getString(R.string.trans));
                    holder.button.setTextColor(mContext.getResources().getColor(R.color.common_purple_dark));

                    // The listener is replaced on every bind, so a recycled row never keeps the
                    // previous row's action.
                    holder.button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The target activity receives the package under the extra
                            // "packageName". The transition call after startActivity casts
                            // mContext to Activity.
                            Intent intent = new Intent();
                            intent.putExtra("packageName", packageName);
                            intent.setClass(mContext, TransEditActivity.class);
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });

                } else {
                    // Each field falls back on its own. An empty new name shows the original name,
                    // and a null new icon shows the original icon.
                    if (newName != null && newName.length() != 0) {
                        holder.newName.setText(newName);
                    } else {
                        name = TransfigurationHelper.getOriginalName(packageName);
                        if (name != null) {
                            holder.newName.setText(name);
                        } else {
                            holder.newName.setText("");
                        }
                    }
                    if (newIcon != null) {
                        holder.newIcon.setImageDrawable(newIcon);
                    } else {
                        holder.newIcon.setImageDrawable(TransfigurationHelper.getOriginalIcon(packageName));
                    }

                    GradientDrawable myGrad = new GradientDrawable();
                    myGrad.setStroke(mContext.getResources().getDimensionPixelOffset(R.dimen.semi_corner_button_width), mContext.getResources().getColor(R.color.common_blue));
                    myGrad.setCornerRadius(mContext.getResources().getDimensionPixelOffset(R.dimen.semi_corner_button_radius));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        myGrad.setColor(mContext.getResources().getColor(R.color.common_white));
                    }
                    holder.button.setBackgroundDrawable(myGrad);
                    holder.button.setText(mContext.getResources().getString(R.string.reset));
                    holder.button.setTextColor(mContext.getResources().getColor(R.color.common_blue));

                    // The listener captures the final position, packageName, appInfo and viewGroup
                    // of this bind.
                    holder.button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // reset acts on the same TransAppInfo object the list holds, so the
                            // rebind below reads its state after the reset.
                            appInfo.reset(mContext);

                            JSONObject data = new JSONObject();
                            try {
                                data.put("packageName", packageName);
                                // The event reports both transformation flags as false for this
                                // package.
                                data.put(TransfigurationHelper.IS_ICON_TRANS, false);
                                data.put(TransfigurationHelper.IS_NAME_TRANS, false);

                                // If building the JSON fails, the event is skipped, but the rebind
                                // and the toast still run.
                                EventReporter2.reportJson("tr_rm_c", data);
                            } catch (JSONException e) {
                            }

                            // Only this row is redrawn rather than the whole list, via the
                            // on-screen check below.
                            updateViewAtPosition((ListView) viewGroup, position);

                            Toast.makeText(mContext, R.string.toast_reset, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
        return convertView;
    }

    // Rebinds the row at the given position if it is currently on screen
    private void updateViewAtPosition(ListView listview, int i) {
        // Child indices are relative to the first visible position. For example, with first = 10
        // and last = 16, position 12 maps to child 2, while position 20 returns without doing
        // anything. The fragment adds only a footer, so item positions equal list positions.
        int first = listview.getFirstVisiblePosition();
        int last = listview.getLastVisiblePosition();
        if ((i < first) || (i > last))
            return;

        View v = listview.getChildAt(i - first);
        // The on-screen child is passed as convertView, so getView rebinds it in place and the
        // returned view can be ignored.
        getView(i, v, listview);
    }

    /**
     * Caches a row's views and is stored in the row's tag by getView.
     */
    public class ViewHolder {
        public ImageView oldIcon;
        public ImageView newIcon;
        public TextView oldName;
        public TextView newName;
        public TextView button;
    }
}
