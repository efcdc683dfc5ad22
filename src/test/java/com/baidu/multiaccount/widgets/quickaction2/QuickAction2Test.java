/*
 * Builds a two-item QuickAction2 on a button in a real activity, shows it, and inspects its popup
 * window's content view. It checks the item count, the selected item's text color, a click
 * reaching the item's listener, and that a second show adds no items to the same group.
 */
package com.baidu.multiaccount.widgets.quickaction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.multiaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickAction2Test {

    @Test
    public void menuShowsItsItemsWithTheSelectedOneBlueAndAClickReachesTheItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        // The anchor becomes the activity's content, so it sits in the activity's window when the
        // menu shows.
        activity.setContentView(anchor);
        final List<String> clicks = new ArrayList<String>();
        final QuickAction2 menu = new QuickAction2(anchor);
        for (final String title : new String[] {"Delete", "Shortcut"}) {
            ActionItem2 item = new ActionItem2();
            item.setTitle(title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks.add(title);
                    // The listener dismisses the menu itself; the test later asserts that the
                    // window is closed after the click.
                    menu.dismiss();
                }
            });
            menu.addActionItem(item);
        }
        menu.setSelectedIndex(1);
        menu.show();
        assertTrue(menu.window.isShowing());

        ViewGroup tracks = (ViewGroup) menu.window.getContentView().findViewById(R.id.quickaction2_tracks);
        assertEquals(2, tracks.getChildCount());
        TextView second = (TextView) tracks.getChildAt(1).findViewById(R.id.quickaction2_title);
        assertEquals("Shortcut", second.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.common_blue), second.getCurrentTextColor());
        // Clicks the first row, so only the Delete listener must run.
        tracks.getChildAt(0).performClick();
        assertEquals("[Delete]", clicks.toString());
        assertFalse(menu.window.isShowing());

        // Shown again, the menu holds its items once.
        menu.show();
        // This is the tracks group found before the dismiss, so the check proves that group got no
        // second copy of the items.
        assertEquals(2, tracks.getChildCount());
    }
}
