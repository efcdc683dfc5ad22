package app.hook;

import android.content.ContentProviderClient;
import android.os.IInterface;

public class ContentProviderHolder {
    /**
     * TYPE is a raw, non-final Class, so it can be reassigned.
     */
    public static Class TYPE = ClassLookup.resolve(ContentProviderHolder.class, ContentProviderClient.class);

    public static FieldRef<IInterface> mContentProvider;
}
