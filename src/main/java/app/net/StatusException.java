package app.net;

/**
 * Ends a task without a retry; the status goes to DownloadInfo.statusCode.
 */
public class StatusException extends Exception {
    private final int status;

    public StatusException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
