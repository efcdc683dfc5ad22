/*
 * Checks the lock-type chooser. On fresh application data the common type's check mark shows.
 * Tapping the safe row stores the safe type and moves the mark to it.
 */
package com.baidu.multiaccount.applocks.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplocksDefineLockTypeActivityTest {

    @Test
    public void storedTypeIsCheckedAndATapStoresTheOther() {
        ApplocksDefineLockTypeActivity activity =
                Robolectric.buildActivity(ApplocksDefineLockTypeActivity.class).setup().get();
        View commonCheck = activity.findViewById(R.id.common_type).findViewById(R.id.selected);
        View safeCheck = activity.findViewById(R.id.safe_type).findViewById(R.id.selected);
        assertEquals(View.VISIBLE, commonCheck.getVisibility());
        assertEquals(View.GONE, safeCheck.getVisibility());

        // One tap both writes the stored type and updates both rows' marks, without rebuilding the
        // activity.
        activity.findViewById(R.id.safe_type).performClick();
        assertEquals(AppLocksConfig.LOCK_TYPE_SAFE_MODE, AppLocksConfig.getLockType(activity));
        assertEquals(View.GONE, commonCheck.getVisibility());
        assertEquals(View.VISIBLE, safeCheck.getVisibility());
    }
}
