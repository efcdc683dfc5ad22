package app.hook;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The texts a notification shows in its own (custom) views.
 */
public class NotificationTextHelper {

    /**
     * The non-empty texts of the notification's content views in layout order, joined with
     * separator; empty when there are none or the views cannot be built.
     */
    public static String buildText(Notification notification, Context context, String separator) {
        ArrayList<CharSequence> texts = new ArrayList<CharSequence>();
        try {
            RemoteViews views = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
            if (views == null) {
                views = Notification.Builder.recoverBuilder(context, notification).createContentView();
            }
            collectTexts(views.apply(context, new FrameLayout(context)), texts);
        } catch (Throwable ignored) {
        }
        return TextUtils.join(separator, texts);
    }

    private static void collectTexts(View view, ArrayList<CharSequence> texts) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
