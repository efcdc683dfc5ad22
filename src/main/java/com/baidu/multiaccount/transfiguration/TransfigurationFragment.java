/*
 * Lists the virtual apps whose icon and name can be changed, and rebuilds the list on every
 * resume. getData takes each package from AppUtils.getVirtualApps and loads its saved TransAppInfo
 * JSON through TransfigurationHelper. If nothing is saved, it creates a record holding only the
 * package name and saves it. onResume then shows either a new TransAdapter over that list or the
 * empty layout.
 */
package com.baidu.multiaccount.transfiguration;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.AppUtils;
import com.baidu.multiaccount.home.models.PackageAppData;

import java.util.ArrayList;
import java.util.List;

/**
 * Virtual app list page for changing app icons and names
 */
public class TransfigurationFragment extends Fragment {

    private final static String TAG = TransfigurationFragment.class.getSimpleName();

    private final static boolean DEBUG = false;

    private LinearLayout mLayoutEmpty;
    private ListView mListView;
    private TransAdapter mAdapter;

    private List<TransAppInfo> mTransInfoList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transfiguration, container, false);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.trans_empty);
        mListView = (ListView) view.findViewById(R.id.listview);
        // The footer is added in onCreateView, before any setAdapter call in onResume. Older
        // ListView versions reject addFooterView after an adapter is set.
        mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.listview_foot_view, null));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume means edits made in TransEditActivity show up when the user
        // returns.
        mTransInfoList = getData();

        // getData returns an empty list, not null, when there are no virtual apps or every entry
        // is skipped.
        if (mTransInfoList == null || mTransInfoList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            mAdapter = new TransAdapter(getActivity(), mTransInfoList);
            mAdapter.notifyDataSetChanged();
            mListView.setAdapter(mAdapter);
        }
    }

    private List<TransAppInfo> getData() {
        List<TransAppInfo> transInfoList = new ArrayList<TransAppInfo>();

        List<PackageAppData> appDataList = AppUtils.getVirtualApps();

        TransAppInfo info;
        PackageAppData appData;
        // Entries that are null or have no package name are skipped, so the list can be shorter
        // than appDataList.
        for (int i = 0; i < appDataList.size(); i++) {
            appData = appDataList.get(i);
            if (appData == null || appData.packageName == null) {
                continue;
            }
            info = new TransAppInfo();
            String appInfo = TransfigurationHelper.getAppInfo(getActivity(), appData.packageName);
            if (appInfo != null) {
                // A stored record replaces the fresh object. If parsing yields null, the null is
                // still added, and TransAdapter.getView does not bind null entries.
                info = TransfigurationHelper.jsonStringToTransInfo(appInfo);
            } else {
                info.setPackageName(appData.packageName);
                // Saving on first sight means the next getAppInfo call for this package finds a
                // stored record.
                info.saveSelf(getActivity());
            }

            transInfoList.add(info);
        }

        return transInfoList;
    }
}
