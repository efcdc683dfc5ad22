/*
 * References DropBoxManager's mService field as an IInterface; TYPE is private in this holder.
 */
package app.hook;

import android.os.DropBoxManager;
import android.os.IInterface;

public class DropBoxManagerHolder {
    private static final Class<?> TYPE = ClassLookup.resolve(DropBoxManagerHolder.class, DropBoxManager.class);

    public static FieldRef<IInterface> mService;
}
