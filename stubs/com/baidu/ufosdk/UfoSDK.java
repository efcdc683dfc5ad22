// Stand-in for the Baidu UFO feedback SDK (com.baidu.ufosdk). Its own screens (feedback input,
// FAQ) and its service are not present here: the intents it returns name those screens and
// nothing answers them, the settings go nowhere, and no reply flag ever arrives.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

public class UfoSDK {

    public static void init(Context context) {
    }

    public static void openRobotAnswer() {
    }

    public static void openInputContactSwitch() {
    }

    public static void setFirstServerText(String text) {
    }

    public static void setGetNoticeFlagCallBack(GetNoticeFlagCallBack callBack) {
    }

    public static void getNoticeFlagInThread() {
    }

    public static Intent getFeedbackInputIntent(Context context, int channel) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.baidu.ufosdk.ui.FeedbackInputActivity");
        intent.putExtra("feedback_channel", channel);
        return intent;
    }

    public static Intent getStartFaqIntent(Context context, int faqId, int channel) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.baidu.ufosdk.ui.FeedbackFacePageActivity");
        intent.putExtra("faq_id", faqId);
        intent.putExtra("feedback_channel", channel);
        return intent;
    }
}
