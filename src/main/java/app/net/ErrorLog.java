package app.net;

/**
 * Error log with a tag, written through Logger (only when debug is set).
 */
public class ErrorLog {

    public static void error(String tag, String msg, Throwable t) {
        Logger.error(tag + ": " + msg, t);
    }
}
