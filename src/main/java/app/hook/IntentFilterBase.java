package app.hook;

import android.content.IntentFilter;

/**
 * A copy of a filter, as IntentFilterResolver keeps them.
 */
public class IntentFilterBase extends IntentFilter {

    public IntentFilterBase(IntentFilter filter) {
        super(filter);
    }
}
