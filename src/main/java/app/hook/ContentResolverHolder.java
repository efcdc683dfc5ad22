/*
 * References ContentResolver's mPackageName field, typed as a String.
 */
package app.hook;

import android.content.ContentResolver;

public class ContentResolverHolder {
    public static Class TYPE = ClassLookup.resolve(ContentResolverHolder.class, ContentResolver.class);

    public static FieldRef<String> mPackageName;
}
