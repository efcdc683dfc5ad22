/*
 * Constants shared by the notification-management code: broadcast actions, category codes, intent
 * and bundle keys, request codes, item action types, a query limit and animation timings.
 */
package com.baidu.multiaccount.notificationstorage.utils;

/**
 * [一句话功能简述]通知管理常量
 *
 */
public class NotifyConstant {

    /**
     * 保存数据广播Action
     */
    public static final String ACTION_NOTI_MGR_SAVE_DATA = "noti.mgr.save.data";

    /**
     * 增量更新UI广播Action
     */
    public static final String ACTION_NOTI_MGR_UPDATE_UI_INCREMENT = "noti.mgr.update.ui.increment";

    /**
     * 推荐接收的通知分类（广告、状态、工具）
     */
    public static final int[] RECOMMEND_ACCEPT_CATEGORY_SET = {
            0,
            1,
            2
    };

    /**
     * 其他接收的通知分类（资讯、闹钟、邮件、社交、电商、聊天、其他）
     */
    public static final int[] OTHER_ACCEPT_CATEGORY_SET = {
            3,
            4,
            5,
            6,
            7,
            8,
            9
    };

    /**
     * Type codes telling whether a notification was posted, fetched or failed to classify.
     */
    public static final int TYPE_ON_NOTIFICATION_CLASSIFIED_ERROR = -2;
    public static final int TYPE_ON_NOTIFICATION_POST = 0;
    public static final int TYPE_ON_NOTIFICATION_GET = 1;

    /**
     * Package-private, so only code in this utils package can read this extra key and its value.
     */
    static final String EXTRA_INTERCEPT = "intercept";
    static final int INTERCEPT_TO_PRESET
            = 1;

    /**
     * Extra keys carrying a URL and title, apparently for the browser activity named below.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * 分区更新列表tag
     */
    public static final String KEY_NOTI_MGR_CATEGORY = "nm_category";

    /**
     * Keys naming the list data and the receive-switch origin passed between pages.
     */
    public static final String KEY_NOTI_MGR_FROM_RCV_SWITCH = "nm_from_rcv_switch";
    public static final String KEY_NOTI_MGR_NOTI_LIST_DATA = "nm_noti_list_data";

    /**
     * 从通知进入主界面
     */
    public static final String KEY_NOTI_MGR_ENTER_MAIN_FROM_NOTIFY = "nm_enter_main_from_notify";

    /**
     * NotifyMgrUtils.getNotifyText splits custom notification text on this newline: the first line
     * becomes the title and the second the content.
     */
    public static final String SEPARATOR_CUSTOM_TEXT = "\n";

    /**
     * Class name held as a plain string, not a class reference.
     */
    public static final String WEB_BROWSER_CLASS = "com.daldato.optimizer.web.WebBrowserActivity";

    public static final String KEY_NOTIFY_ITEM_ID = "key_id";
    public static final String KEY_NOTIFY_ITEM_PKG = "key_pkg";
    public static final String KEY_NOTIFY_ITEM_TAG = "key_tag";
    public static final String KEY_SBN = "key_sbn";

    /**
     * 各页面的requestCode
     */
    public static final int REQUEST_CODE_FOR_CATEGORY_PAGE = 0;
    /**
     * The values 0 to 2 identify which page returned a result.
     */
    public static final int REQUEST_CODE_FOR_MAIN_SETTING_PAGE = 1;
    public static final int REQUEST_CODE_FOR_MASTER_SETTING_PAGE = 2;

    /**
     * 通知接收策略<br>
     * <b>0</b> 分类接收<br>
     * <b>1</b> 分应用接收
     */
    public static final int NOTIFY_ACCEPT_TYPE_CATEGORY = 0;
    /**
     * Strategy codes: 0 means receive by category, 1 means receive by app.
     */
    public static final int NOTIFY_ACCEPT_TYPE_APP = 1;

    /**
     * The codes 0 to 9 match the two accept sets above exactly, and -1 marks an unusable category.
     */
    public static final int TYPE_NOTIFICATION_INVALID = -1;
    public static final int TYPE_NOTIFICATION_AD = 0;
    public static final int TYPE_NOTIFICATION_STATUS = 1;
    public static final int TYPE_NOTIFICATION_TOOLS = 2;
    public static final int TYPE_NOTIFICATION_INFO = 3;
    public static final int TYPE_NOTIFICATION_ALARM = 4;
    public static final int TYPE_NOTIFICATION_EMAIL = 5;
    public static final int TYPE_NOTIFICATION_SOCIAL = 6;
    public static final int TYPE_NOTIFICATION_E_BUSINESS = 7;
    public static final int TYPE_NOTIFICATION_CHAT = 8;
    public static final int TYPE_NOTIFICATION_OTHER = 9;

    /**
     * 通知条目的操作类型
     */
    public static final int TYPE_ACT_NO_OPERATION = -1;
    /**
     * Codes 0 to 5 record how an item left the list; -1 means it was not acted on.
     */
    public static final int TYPE_ACT_ONE_KEY_DELETE = 0;
    public static final int TYPE_ACT_SLIDE_DELETE = 1;
    public static final int TYPE_ACT_CLICK_DELETE = 2;
    public static final int TYPE_ACT_SETTING_REMOVE = 3;
    public static final int TYPE_ACT_DELETE_WEEK_AGO = 4;
    public static final int TYPE_ACT_TRUE_DELETE = 5;

    /**
     * Caps how many rows a single cloud-data query returns.
     */
    public static final int CLOUD_DATA_QUERY_AMOUNT_LIMIT = 50;// 每次查询的条目上限

    /**
     * 免打扰模式遮罩的显示时长
     */
    public static final long DURATION_NOT_DISTRUB_MODE_MASK_SHOW = 3000;

    /**
     * 通知item开始滑行和滑出的动画时间和间隔
     */
    public static final long DURATION_LISTVIEW_SLIDE_OUT = 400;
    /**
     * applyPushoutAnim multiplies this by the item index. For example, delayCount 2 starts after
     * 160 ms and finishes at 560 ms, given the 400 ms slide.
     */
    public static final long INTERVAL_LIST_ITEM_START_SLIDE = 80;
}
