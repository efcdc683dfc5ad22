// Stand-in for the Umeng push SDK: one pushed message.
package com.umeng.message.entity;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    /**
     * "notification" (shown to the user) or "custom" (handed to the app only).
     */
    public String display_type;
    public String custom;
}
