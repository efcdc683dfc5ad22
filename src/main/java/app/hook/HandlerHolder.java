/*
 * References the mCallback field of Handler, typed as Handler.Callback.
 */
package app.hook;

import android.os.Handler;

public class HandlerHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(HandlerHolder.class, Handler.class);

    public static FieldRef<Handler.Callback> mCallback;
}
