/*
 * References the mContentProvider field of ContentProviderClient, which is read or written as an
 * IInterface.
 */
package app.hook;

import android.content.ContentProviderClient;
import android.os.IInterface;

public class ContentProviderClientHolder {
    public static Class TYPE = ClassLookup.resolve(ContentProviderClientHolder.class, ContentProviderClient.class);

    public static FieldRef<IInterface> mContentProvider;
}
