/*
 * Plain holder of a share failure's code, message and detail; QQShareApi uses code -1 with no
 * detail.
 */
package app.net;

/**
 * Why a QQShareApi share failed.
 */
public class QQShareError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public QQShareError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
