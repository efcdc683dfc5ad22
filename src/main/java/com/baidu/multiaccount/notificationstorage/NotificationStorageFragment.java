/*
 * Shows the virtual apps with their notification-storage state, or an empty layout when there are
 * none, and opens the detail screen from a button. The list is reloaded and a fresh
 * NotificationAdapter is built on every resume, so changes made elsewhere appear when the user
 * returns. Each resume also reports which packages store notifications and which do not.
 */
package com.baidu.multiaccount.notificationstorage;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.AppUtils;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.notificationstorage.activity.NotificationStorageDetailActivity;
import com.baidu.multiaccount.notificationstorage.adapter.NotificationAdapter;

import java.util.List;

import app.net.EventReporter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStorageFragment extends Fragment implements View.OnClickListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "NotificationStorageFragment";

    private LinearLayout mLayoutEmpty;
    private ListView mListView;
    private NotificationAdapter mAdapter;
    private List<PackageAppData> mAppDataList = null;
    private ImageView mDetailBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfiguration, container, false);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.trans_empty);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setFooterDividersEnabled(true);
        mDetailBtn = (ImageView) view.findViewById(R.id.noti_detail);
        mDetailBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-read on every resume, and a null or empty result switches to the empty
        // layout.
        mAppDataList = AppUtils.getVirtualApps();
        if (mAppDataList == null || mAppDataList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            mAdapter = new NotificationAdapter(getActivity(), mAppDataList);
            mListView.setAdapter(mAdapter);
            // The adapter also serves as the row click handler.
            mListView.setOnItemClickListener(mAdapter);
            mAdapter.notifyDataSetChanged();
            JSONArray noticeJson = new JSONArray();
            JSONArray storageJson = new JSONArray();
            // Splits packages by their storage switch: with three apps of which two store
            // notifications, storageJson gets two names and noticeJson gets one.
            for (PackageAppData info : mAppDataList) {
                if (info.isNotificationStorage()) {
                    storageJson.put(info.packageName);
                } else {
                    noticeJson.put(info.packageName);
                }
            }
            // A JSONException while building either payload is dropped, and the view-count event
            // below is sent in both branches.
            try {
                EventReporter2.report("no_ma_vi_no", new JSONObject().put("notice", noticeJson));
                EventReporter2.report("no_ma_vi_st", new JSONObject().put("storage", storageJson));
            } catch (JSONException e) {
            }
        }
        //统计
        EventReporter2.report("no_ma", "no_ma_vi", 1);
    }

    @Override
    public void onClick(View view) {
        // Opens the detail activity with a fade in both directions and records the click.
        Intent intent = new Intent();
        intent.setClass(getActivity(), NotificationStorageDetailActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        EventReporter2.report("no_ma", "no_ma_de_st", 1);
    }
}
