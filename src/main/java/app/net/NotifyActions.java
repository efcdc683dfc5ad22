/*
 * Names the notifier's init, alarm and update broadcast actions by aliasing shared action
 * constants.
 */
package app.net;

public class NotifyActions {
	public static final String initAction = ActionConstants.feedbackFirstActionPrefix;

	public static final String alarmAction = ActionConstants.checkUpdateAction;

	public static final String updateAction = ActionConstants.dataUpdateAction;
}
