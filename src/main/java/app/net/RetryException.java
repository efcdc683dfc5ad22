package app.net;

/**
 * A failed attempt that may be tried again after getDelay() ms.
 */
public class RetryException extends Exception {
    private static final int RETRY_DELAY = 1000;

    public RetryException() {
        super("retry");
    }

    public int getDelay() {
        return RETRY_DELAY;
    }
}
