package app.net;

/**
 * Broadcast actions of the update client. The aliases carry the value of the action they stand
 * for, so every sender and receiver meets on one of three actions.
 */
public class UpdateActions {
    /** An update is available (sent by UpdateManager). */
    public static final String ACTION_AVAILABLE = ActionConstants.newUpdateAction;
    public static final String CHECK_CALLBACK = ACTION_AVAILABLE;
    public static final String UPDATE_CALLBACK_ACTION = ACTION_AVAILABLE;
    public static final String CHECK_RESULT_ACTION = ACTION_AVAILABLE;

    /** Progress of a manual download. */
    public static final String ACTION_PROGRESS = ActionConstants.downloadProgressAction;
    public static final String DOWNLOAD_PROGRESS = ACTION_PROGRESS;
    public static final String DOWNLOAD_PROGRESS_ACTION = ACTION_PROGRESS;

    /** A silent download has ended well. */
    public static final String ACTION_COMPLETE = ActionConstants.silentDownloadCompleteAction;
}
