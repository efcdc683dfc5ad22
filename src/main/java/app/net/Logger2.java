/*
 * Logging contract with info, warning and error levels, each taking one string.
 */
package app.net;

public interface Logger2 {
    void logInfo(String tag);

    void logWarn(String tag);

    void logError(String tag);
}
