/*
 * Extends the Umeng message handler so that every notification and custom message is forwarded to
 * TechainReportUtils.sendEventUDC after the library's own handling. Each is sent as an event of
 * type KEY_UMENG_CONTENT, with the message's custom field as its content.
 */
package com.baidu.multiaccount.thirdpart;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class LocalUmengMessageHandler extends UmengMessageHandler {
    
    private static final String TAG = "LocalUmengHandler";
    private static final boolean DEBUG = false;
    
    /**
     * This override only delegates to the base handler and sends no report.
     */
    @Override
    public void handleMessage(Context context, UMessage msg) {
        super.handleMessage(context, msg);
    }
    
    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        // The base handling runs before the report, so if it throws, the event below is never
        // sent.
        super.dealWithNotificationMessage(context, msg);
        
        // A null message does not skip the report; it is reported with empty content instead.
        String msgContent = (msg != null) ? msg.custom : "";
        Map<String, Object> params = new HashMap<>();
        
        params.put(TechainReportUtils.KEY_TYPE, TechainReportUtils.KEY_UMENG_CONTENT);
        params.put(TechainReportUtils.KEY_CONTENT, msgContent);
        
        TechainReportUtils.sendEventUDC(context, params);
    }
    
    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        // Builds exactly the same event as a notification does, so the sent data does not say
        // which kind of message arrived.
        super.dealWithCustomMessage(context, msg);
        
        String msgContent = (msg != null) ? msg.custom : "";
        Map<String, Object> params = new HashMap<>();
        
        params.put(TechainReportUtils.KEY_TYPE, TechainReportUtils.KEY_UMENG_CONTENT);
        params.put(TechainReportUtils.KEY_CONTENT, msgContent);
        TechainReportUtils.sendEventUDC(context, params);
    }
}
