/*
 * Unchecked wrapper whose stored cause HookInvocationHandler.invoke unwraps, so callers get the
 * original exception.
 */
package app.hook;

public class HookInvocationException extends RuntimeException {

    private Throwable cause;

    public HookInvocationException(Throwable e) {
        this.cause = e;
    }

    @Override
    public synchronized Throwable getCause() {
        return cause;
    }
}
