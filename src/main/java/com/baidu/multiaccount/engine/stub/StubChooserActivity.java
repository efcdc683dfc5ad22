package com.baidu.multiaccount.engine.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.util.ArrayList;
import java.util.List;

import app.hook.ActivityManagerFacade;
import app.hook.PackageHelper;
import ma.engine.VUserHelper;

/**
 * The host's chooser for a clone's ACTION_CHOOSER start: lists the clone activities of that virtual
 * user that answer the target intent; a tap starts the chosen one through the engine.
 */
public class StubChooserActivity extends Activity implements AdapterView.OnItemClickListener {
    private final List<ActivityInfo> mActivities = new ArrayList<>();
    private Intent mTarget;
    private int mVuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mTarget = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        mVuid = intent.getIntExtra("_MA_chooser_vuid", -1);
        int userId = VUserHelper.getUserId(mVuid);
        if (mTarget != null) {
            for (String packageName : MASDKHelper.getInstalledPackageNames(0, userId)) {
                ActivityInfo info = PackageHelper.resolveActivityInfo(new Intent(mTarget).setPackage(packageName), userId);
                if (info != null) {
                    mActivities.add(info);
                }
            }
        }
        if (mActivities.isEmpty()) {
            Toast.makeText(this, R.string.chooser_no_app, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.stub_chooser);
        ListView list = findViewById(R.id.chooser_list);
        list.setAdapter(new ChooserAdapter());
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityInfo info = mActivities.get(position);
        Intent intent = new Intent(mTarget).setClassName(info.packageName, info.name);
        ActivityManagerFacade.startActivity(intent, info, null, getIntent().getBundleExtra("_MA_chooser_data"), null, -1, mVuid);
        finish();
    }

    private class ChooserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mActivities.size();
        }

        @Override
        public Object getItem(int position) {
            return mActivities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.stub_chooser_item, parent, false);
            }
            PackageManager pm = getPackageManager();
            ActivityInfo info = mActivities.get(position);
            ((ImageView) convertView.findViewById(R.id.chooser_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) convertView.findViewById(R.id.chooser_label)).setText(info.loadLabel(pm));
            return convertView;
        }
    }
}
