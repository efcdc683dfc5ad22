/*
 * Lists apps together with a switch that decides whether each app's notifications are stored or
 * shown. getView recycles rows through ViewHolder. When TransfigurationHelper has saved info for
 * the package, it shows that name and icon, and otherwise falls back to the app data; the
 * description and switch image follow isNotificationStorage. onItemClick flips the saved switch,
 * mirrors the new value into the item and rebinds only that row if it is on screen.
 */
package com.baidu.multiaccount.notificationstorage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.notificationstorage.utils.NotificationStorageConfig;
import com.baidu.multiaccount.transfiguration.TransAppInfo;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;

import java.util.ArrayList;
import java.util.List;

import app.net.EventReporter2;

public class NotificationAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener{
    private static final String TAG = "NotificationStorageFragment";
    private static final boolean DEBUG = false;

    private Context mContext;
    private List<PackageAppData> mAppDataList = new ArrayList<>();

    public NotificationAdapter(Context context, List<PackageAppData> appDataList) {
        mContext = context;
        // Keeps the caller's list rather than a copy, so the initial empty list is replaced and
        // later set calls change the caller's list too.
        mAppDataList = appDataList;
    }

    @Override
    public int getCount() {
        return mAppDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_notification, null);
            holder = new ViewHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.noti_appicon);
            holder.appName = (TextView) convertView.findViewById(R.id.noti_appname);
            holder.appDesc = (TextView) convertView.findViewById(R.id.noti_desc);
            holder.btnSwitch = (ImageView) convertView.findViewById(R.id.noti_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PackageAppData packageAppData = mAppDataList.get(position);
        if (packageAppData != null) {
            String pkg = packageAppData.packageName;
            if (pkg != null) {
                // A null result means no transfigured info is saved for the package, and the plain
                // icon and name are used.
                String jsonStr = TransfigurationHelper.getAppInfo(mContext, pkg);
                if (jsonStr != null) {
                    TransAppInfo transInfo = TransfigurationHelper.jsonStringToTransInfo(jsonStr);
                    String transName = transInfo.getNewName();
                    Bitmap transIcon = transInfo.optIcon(mContext);
                    // Name and icon fall back independently: a transfigured name with no
                    // transfigured icon shows the new name beside the package icon.
                    if (!TextUtils.isEmpty(transName)) {
                        holder.appName.setText(transName);
                    } else {
                        holder.appName.setText(packageAppData.getName());
                    }
                    if (transIcon != null) {
                        holder.appIcon.setImageBitmap(transIcon);
                    } else {
                        holder.appIcon.setImageDrawable(packageAppData.getIcon());
                    }
                } else {
                    holder.appIcon.setImageDrawable(packageAppData.getIcon());
                    holder.appName.setText(packageAppData.getName());
                }
                // Storage on shows the storage text with the close image; storage off shows the
                // pop text with the open image.
                if (packageAppData.isNotificationStorage()) {
                    holder.appDesc.setText(R.string.noti_desc_storage);
                    holder.btnSwitch.setImageResource(R.drawable.notice_close);
                } else {
                    holder.appDesc.setText(R.string.noti_desc_pop);
                    holder.btnSwitch.setImageResource(R.drawable.notice_open);
                }
            }
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PackageAppData data = mAppDataList.get(position);
        // The new state is computed from the saved config, not from the item. A saved true becomes
        // false, the item is set to false, and the row redraws with the pop text and open image.
        boolean enabled = NotificationStorageConfig.getNotificationSwitch(mContext, data.packageName);
        NotificationStorageConfig.setNotificationSwitch(mContext, data.packageName, !enabled);
        data.setNotificationStorage(!enabled);
        mAppDataList.set(position, data);
        // Rebinds a single row instead of calling notifyDataSetChanged, so the other visible rows
        // are not redrawn.
        updateViewAtPosition((ListView)parent, position);

        if (data.isNotificationStorage()) {
            EventReporter2.report("no_ma", "no_ma_sw_st", 1);
        } else {
            EventReporter2.report("no_ma", "no_ma_sw_no", 1);
        }
    }

    public class ViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public TextView appDesc;
        public ImageView btnSwitch;
    }

    private void updateViewAtPosition(ListView listView, final int position) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        // Rows that are off screen are skipped, since getView binds them with the new state when
        // they scroll back into view.
        if (position >= start && position <= end) {
            // Child indexes count from the first visible row: with row 10 first on screen,
            // position 12 is child 2.
            View view = listView.getChildAt(position - start);
            getView(position, view, listView);
        }
    }
}
