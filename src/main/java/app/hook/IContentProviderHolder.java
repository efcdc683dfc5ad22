package app.hook;

public class IContentProviderHolder {
    /**
     * Looked up by class-name string rather than by class literal.
     */
    public static final Class<?> TYPE = ClassLookup.resolve(IContentProviderHolder.class, "android.content.IContentProvider");
}
