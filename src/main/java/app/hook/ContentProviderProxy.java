package app.hook;

public class ContentProviderProxy {
    /**
     * Looked up by class-name string rather than by class literal.
     */
    public static final Class<?> TYPE = ClassLookup.resolve(ContentProviderProxy.class, "android.content.IContentProvider");
}
