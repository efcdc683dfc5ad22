package app.net;

/**
 * Result of a QQShareApi share.
 */
public interface QQShareListener {

    void onComplete(Object response);

    void onError(QQShareError e);

    void onCancel();
}
