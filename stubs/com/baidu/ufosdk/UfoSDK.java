// Stand-in for the Baidu UFO feedback SDK (com.baidu.ufosdk). Its own screens (feedback input,
// FAQ) and its service are not present here: the intents it returns name those screens, carry
// the settings made for the feedback screen, and nothing answers them; no reply flag ever arrives.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

public class UfoSDK {
    private static boolean sRobotAnswer;
    private static boolean sInputContact;
    private static String sFirstServerText;

    public static void init(Context context) {
    }

    public static void openRobotAnswer() {
        sRobotAnswer = true;
    }

    public static void openInputContactSwitch() {
        sInputContact = true;
    }

    public static void setFirstServerText(String text) {
        sFirstServerText = text;
    }

    public static void setGetNoticeFlagCallBack(GetNoticeFlagCallBack callBack) {
    }

    public static void getNoticeFlagInThread() {
    }

    public static Intent getFeedbackInputIntent(Context context, int channel) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.baidu.ufosdk.ui.FeedbackInputActivity");
        intent.putExtra("feedback_channel", channel);
        intent.putExtra("robot_answer", sRobotAnswer);
        intent.putExtra("input_contact", sInputContact);
        intent.putExtra("first_server_text", sFirstServerText);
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
