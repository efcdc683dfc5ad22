package com.baidu.multiaccount.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.utils.CommonUiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void onlyTheButtonsSetAreShownAndContinueSitsOnTheRight() {
        CommonDialog dialog = new CommonDialog(activity);
        final List<String> clicks = new ArrayList<String>();
        dialog.setDescription("Delete?");
        TextView ok = dialog.setBtnContinue("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("continue");
            }
        });
        dialog.show();

        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.GONE, dialog.getBtnCancel().getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_progress_layout).getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ok.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        ok.performClick();
        assertEquals("[continue]", clicks.toString());
    }

    @Test
    public void progressModeShowsTitlePercentAndBar() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("Downloading");
        dialog.setPercent(42);
        dialog.setProgressbar(42);
        dialog.show();

        assertEquals("Downloading",
                ((TextView) dialog.findViewById(R.id.common_dialog_title)).getText().toString());
        assertEquals("42%",
                ((TextView) dialog.findViewById(R.id.common_dialog_percent)).getText().toString());
        assertEquals(42, ((ProgressBar) dialog.findViewById(R.id.common_dialog_progressbar)).getProgress());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_buttons).getVisibility());
    }

    @Test
    public void showDialogMapsButtonsAndBackToTheTask() {
        final List<String> calls = new ArrayList<String>();
        CommonUiUtils.DialogTask task = new CommonUiUtils.DialogTask() {
            @Override
            public void pressOk(Dialog dialog) {
                calls.add("ok");
            }

            @Override
            public void pressCancel(Dialog dialog) {
                calls.add("cancel");
                dialog.dismiss();
            }

            @Override
            public void onBackPress(Dialog dialog) {
                calls.add("back");
            }
        };
        CommonUiUtils.showDialog(activity, "message", task,
                new int[] {R.string.app_name, R.string.titlebar_back});
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = (TextView) dialog.findViewById(R.id.common_dialog_btn_continue);
        TextView cancel = (TextView) dialog.findViewById(R.id.common_dialog_btn_cancel);
        assertEquals(activity.getString(R.string.app_name), ok.getText().toString());

        ok.performClick();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        cancel.performClick();
        assertEquals("[ok, back, cancel]", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
