package com.baidu.multiaccount.statistics;

/**
 * Short keys sent as the category and action strings of stats events. Only the string values are
 * reported, so a constant can be renamed freely, but editing a value changes what gets reported.
 * Two constants with the same value would be reported as the same event. Action keys usually begin
 * with their category's value, for example pc_ under pc and st_ under st.
 */
public class StatsConstants {
    public static final String ST_KEY_HOME_ENTER = "hm_e"; // launch home
    public static final String ST_KEY_ACTIVE_CLICK_SHORTCUT = "a_c_sc"; // click shortcut on active activity
    public static final String ST_KEY_HOME_APP_AVAILABLE = "hm_a_a"; // app:install/uninstall
    public static final String ST_KEY_HOME_APP_INSTALLED = "hm_app";// app:install/uninstall
    public static final String ST_KEY_HOME_APP_CLICK= "hm_a_c"; // click app to launch

    public static final String ST_KEY_HOME_DOT_CLICK = "hm_d_c";
    public static final String ST_KEY_HOME_ADD_BUTTON_CLICK= "hm_ab_c";

    public static final String ST_KEY_HOME_DELETE_APP = "hm_d_a";
    public static final String ST_KEY_HOME_DELETE_DIALOG_CANCEL = "hm_d_dc";
    public static final String ST_KEY_HOME_DELETE_DIALOG_OK = "hm_d_do";

    public static final String ST_KEY_HOME_CREATE_SHORTCUT = "hm_c_s";
    /**
     * The t_ share keys form their own prefix group. The share category constant further down uses
     * the unrelated value ss_l.
     */
    public static final String ST_KEY_SHARE_TYPE_SHARE_WECHAT = "t_wc"; // share wechat
    public static final String ST_KEY_SHARE_TYPE_SHARE_QQ = "t_qq"; // share qq
    public static final String ST_KEY_SHARE_TYPE_SHARE_WECHAT_LINETIME= "t_wcl"; // share wechat timeline
    public static final String ST_KEY_SHARE_TYPE_SHARE_QZONE= "t_qz"; // share qzone
    public static final String ST_KEY_SHARE_TYPE_SHARE_SINA= "t_wb"; // sina wb
    /**
     * hm_lo_ti is the one home key here that is named for a time rather than a click or show.
     */
    public static final String ST_KEY_HOME_LOADING_TIME= "hm_lo_ti"; // home loading time
    public static final String ST_KEY_HOME_TRANS_CLICK= "hm_tr_ck"; // home trans click
    public static final String ST_KEY_HOME_TRANS_RESET_CLICK= "hm_tr_re_ck"; // home trans trans reset click
    public static final String ST_KEY_HOME_UPDATE_BUBBLE_CLICK= "hm_ub_c"; // home update bubble click
    public static final String ST_KEY_HOME_UPDATE_BUBBLE_SHOW= "hm_ub_s"; // home update bubble show

    /**
     * Category used by reportUserActiveDegree. act1 to act4 below are its actions for degrees 1 to
     * 4, each sent with the value 1.
     */
    public static final String ST_KEY_USER_START_CATEGORY= "class";
    public static final String ST_KEY_USER_START_ONE = "act1";
    public static final String ST_KEY_USER_START_TWO = "act2";
    public static final String ST_KEY_USER_START_THREE = "act3";
    public static final String ST_KEY_USER_START_FOUR = "act4";

    /**
     * Category whose value is the hm prefix shared by the home keys above.
     */
    public static final String ST_KEY_HOME_CATEGORY = "hm";

    public static final String ST_KEY_ADD_APP_ADD_CLICK = "ad_a_c"; // add app button click
    public static final String ST_KEY_ADD_APP_LAUNCH_CLICK = "ad_l_c"; // add app launch app button click

    /**
     * Permission keys split into three sets by prefix: pc_a_, pc_na_ and pc_qq_. Each set has its
     * own show, close, button click and not-show-again keys.
     */
    public static final String ST_KEY_PERMISSION_CATEGORY = "pc"; // permission
    public static final String ST_KEY_PERMISSION_ADAPTION_SHOW = "pc_a_s"; // appview permission
    public static final String ST_KEY_PERMISSION_ADAPTION_CLOSE = "pc_a_c"; // appview permission onclose
    public static final String ST_KEY_PERMISSION_ADAPTION_BUTTON_CLICK= "pc_a_bc"; // appview permission button click
    public static final String ST_KEY_PERMISSION_ADAPTION_NOTSHOWAGAIN= "pc_a_n"; // appview permission not show again
    public static final String ST_KEY_PERMISSION_ADAPTION_EXP_CLICK= "pc_a_epc"; // appview permission explanation show and click

    public static final String ST_KEY_PERMISSION_NOADAPTION_SHOW = "pc_na_s"; // appview permission no adaption
    public static final String ST_KEY_PERMISSION_NOADAPTION_CLOSE = "pc_na_c"; // appview permission no adaption close
    public static final String ST_KEY_PERMISSION_NOADAPTION_BUTTON_CLICK= "pc_na_bc"; // appview permission no adaption button click
    public static final String ST_KEY_PERMISSION_NOADAPTION_NOTSHOWAGAIN= "pc_na_n"; // appview permission no adaption not show again

    public static final String ST_KEY_PERMISSION_QQ_SHOW = "pc_qq_s"; // appview permission qq
    public static final String ST_KEY_PERMISSION_QQ_CLOSE = "pc_qq_c"; // appview permission qq onclose
    public static final String ST_KEY_PERMISSION_QQ_EXP_CLICK= "pc_qq_epc"; // appview permission qq explanation show and click
    public static final String ST_KEY_PERMISSION_QQ_BUTTON_CLICK= "pc_qq_bc"; // appview permission qq button click
    public static final String ST_KEY_PERMISSION_QQ_NOTSHOWAGAIN= "pc_qq_n"; // appview permission qq not show again

    /**
     * Settings category. Its click keys all begin with st_.
     */
    public static final String ST_KEY_SETTING_CATEGORY = "st"; // settings
    public static final String ST_KEY_SETTING_TAB_CLICK = "st_c"; // settings tab click
    public static final String ST_KEY_SETTING_UPDATE_CLICK = "st_up_c"; // settings update click
    public static final String ST_KEY_SETTING_SHARE_CLICK = "st_sh_c"; // settings share click
    public static final String ST_KEY_SETTING_ABOUT_CLICK = "st_ab_c"; // settings about click
    public static final String ST_KEY_SETTING_FEEDBACK_CLICK = "st_fb_c"; // settings feedback click

    /**
     * Trans tab keys use tr_, not the st_ prefix of the settings group beside them.
     */
    public static final String ST_KEY_TRANS_TAB_CLICK = "tr_c"; // home trans tab click
    public static final String ST_KEY_SETTING_SHARE_CATEGORY = "ss_l"; // settings share category
    public static final String ST_KEY_ENTER_CROP_BTN_CLICK = "tr_ecb_c";
    public static final String ST_KEY_COMPLETE_BTN_CLICK = "tr_c_c";
    public static final String ST_KEY_RESET_BTN_CLICK = "tr_rm_c";

    public static final String ST_KEY_UPDATE_BUTTON_CLICK = "up_bc"; //update button click

    /**
     * Upgrade keys begin with u_ and continue further down with the outer and inner upgrade keys.
     */
    public static final String ST_KEY_UPGRADE_UPGRADE_DONE = "u_u_d"; // upgrade complete
    public static final String ST_KEY_UPGRADE_CLICK_UPGRADE= "u_c_up"; // upgrade click

    /**
     * The notice manager keys nest their prefixes: no_ma, then no_ma_vi and no_ma_sw, then
     * no_ma_de for the detail screen.
     */
    public static final String ST_KEY_NOTICE_MANAGER_CATEGORY= "no_ma"; //notices manager
    public static final String ST_KEY_NOTICE_MANAGER_VIEW = "no_ma_vi"; //notices manager view
    public static final String ST_KEY_NOTICE_MANAGER_VIEW_NOTICE = "no_ma_vi_no"; //notices manager view notice list
    public static final String ST_KEY_NOTICE_MANAGER_VIEW_STORAGE= "no_ma_vi_st"; //notices manager view storage list
    public static final String ST_KEY_NOTICE_MANAGER_SWITCH_NOTICE = "no_ma_sw_no"; //notices manager switch to notice list
    public static final String ST_KEY_NOTICE_MANAGER_SWITCH_STORAGE= "no_ma_sw_st"; //notices manager switch to storage list
    public static final String ST_KEY_NOTICE_MANAGER_DETAIL_VIEW = "no_ma_de_vi"; //notices manager detail view
    public static final String ST_KEY_NOTICE_MANAGER_DETAIL_START_CLICK= "no_ma_de_st"; //notices manager detail start button click
    public static final String ST_KEY_NOTICE_MANAGER_DETAIL_APP_REMOVE= "no_ma_de_apr"; //notices manager detail app remove 
    public static final String ST_KEY_NOTICE_MANAGER_DETAIL_APP_EXP = "no_ma_de_ape"; //notices manager detail app expand
    public static final String ST_KEY_NOTICE_MANAGER_DETAIL_APP_COLLAPSED= "no_ma_de_apc"; //notices manager detail app collapse
    public static final String ST_KEY_NOTICE_MANAGER_DETAIL_NOTI_CLICK= "no_ma_de_noc"; //notices manager detail notice click
    public static final String ST_KEY_NOTICE_MANAGER_DETAIL_NOTI_CLEAR_ALL= "no_ma_de_noca"; //notices manager detail notice clear all
    public static final String ST_KEY_UPGRADE_OUTER_UPGRADE = "u_o_up"; // upgrade outer upgrade
    public static final String ST_KEY_UPGRADE_INNER_UPGRADE = "u_i_up";// upgrade inner upgrade
    public static final String ST_KEY_UPGRADE_OUTER_UNINSTALLED = "u_o_un";// upgrade outer uninstalled


    /**
     * App lock category. Every key in this group begins with al_.
     */
    public static final String ST_KEY_APPLOCK_CATEGORY = "al"; //app lock
    public static final String ST_KEY_APPLOCK_APP_UNLOCK_CLICK = "al_auc"; //app lock
    public static final String ST_KEY_APPLOCK_APP_UNLOCK_SUCCESS = "al_aus"; //app lock
    public static final String ST_KEY_APPLOCK_QUIT_SAFE_QUESTION_DIALOG_SHOW = "al_qsqds";
    public static final String ST_KEY_APPLOCK_QUIT_SAFE_QUESTION_DIALOG_OK_CLICK= "al_qsqdoc";

    public static final String ST_KEY_APPLOCK_APP_LOCK_CLICK = "al_alc"; //app lock
    public static final String ST_KEY_APPLOCK_LOCK_TYPE = "al_lt"; //app lock type: lock/unlock
    public static final String ST_KEY_APPLOCK_LOCKED_APPS = "al_la"; //lock app count
    public static final String ST_KEY_APPLOCK_BLOCK_APP_GESTURE_CHECK_SHOW = "al_bagcs";
    public static final String ST_KEY_APPLOCK_FORGET_BTN_SHOW = "al_fbs";
    public static final String ST_KEY_APPLOCK_FORGET_BTN_CLICK = "al_fbc";
    public static final String ST_KEY_APPLOCK_FORGET_AND_UNLOCK_APP_SUCCESS = "al_fauas";

    public static final String ST_KEY_APPLOCK_CANCEL_LOCK_APP_CLICK = "al_clac";
    public static final String ST_KEY_APPLOCK_CANCEL_LOCK_APP_SHOW = "al_clas";
    public static final String ST_KEY_APPLOCK_CANCEL_LOCK_APP_SUCCESS_TOAST_SHOW= "al_clasts";

    /**
     * Update dialog keys all extend up_dl_pop. up_dl_pop_ok_su further extends up_dl_pop_ok.
     */
    public static final String ST_KEY_UPDATE_DIALOG_POP = "up_dl_pop"; // 升级提示框弹出
    public static final String ST_KEY_UPDATE_DIALOG_POP_OK = "up_dl_pop_ok"; // 升级提示框确认
    public static final String ST_KEY_UPDATE_DIALOG_POP_OK_INSTALL_SUCCESS = "up_dl_pop_ok_su"; // 升级提示框确认安装成功
    public static final String ST_KEY_UPDATE_DIALOG_POP_CANCLE = "up_dl_pop_cl"; // 升级提示框取消
    public static final String ST_KEY_UPDATE_DIALOG_POP_BACKPRESS = "up_dl_pop_bk"; // 升级提示框按下返回
}
