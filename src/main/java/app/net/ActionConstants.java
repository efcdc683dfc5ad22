/*
 * Holds public static string identifiers, grouped by a shared prefix into three sets that each
 * start with an authority entry followed by action names, plus two boolean flags and an app id
 * string. None of the fields are final, so any code can reassign them and every later reader in
 * the process sees the new value.
 */
package app.net;

public class ActionConstants {
	
	public static boolean debugMode = false;
	public static boolean useProductionServers = true;
	
	public static String feedbackAuthority = "com.daldato.feedback.provider";
	/**
	 * Ends in an underscore, so it is a prefix to be joined with a suffix rather than a complete
	 * action name.
	 */
	public static String feedbackFirstActionPrefix = "com.daldato.feedback.FIRST_";
	public static String checkUpdateAction = "com.daldato.feedback.CHECK_UPDATE";
	public static String dataUpdateAction = "com.daldato.feedback.DATA_UPDATE";
	
	public static String notifyStorageAuthority = "com.daldato.library.notify.storage";
	public static String doFirstWorkAction = "com.daldato.library.notify.DO_FIRST_WORK";
	public static String deleteNotificationAction = "com.daldato.library.notify.ACTION_DELETE_NOTIFICATION";
	public static String splashOnClickAction = "com.daldato.library.notify.ACTION_SPLASH_ONLICK";
	public static String simPushOnClickAction = "com.daldato.library.notify.ACTION_SIMPUSH_ONLICK";
	
	public static String appUpdateAuthority = "com.baidu.multiaccount.appupdate.provider";
	public static String downloadProgressAction = "com.baidu.multiaccount.appupdate.DOWNLOAD_PROGRESS_LISTENER";
	public static String silentDownloadCompleteAction = "com.baidu.multiaccount.appupdate.SILENT_DOWNLOAD_COMPLETE";
	public static String newUpdateAction = "com.baidu.multiaccount.appupdate.intent.NEW_UPDATE";
	public static String notifyInstalledAction = "com.baidu.multiaccount.appupdate.NOTIFY_INSTALLED";
	
	public static String wxAppId = "YOUR_WX_APP_ID";
}
