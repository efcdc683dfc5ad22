package app.hook;

import android.content.IntentFilter;

import java.util.List;

public class IntentFilterHolder {
    /**
     * Raw, non-final Class, while most holders here declare TYPE final.
     */
    public static Class TYPE = ClassLookup.resolve(IntentFilterHolder.class, IntentFilter.class);

    public static FieldRef<List<String>> mActions;
}
