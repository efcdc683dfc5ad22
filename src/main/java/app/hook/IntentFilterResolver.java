package app.hook;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The filters registered with it, matched against an intent: results come from the matching
 * filters, the highest priority first.
 */
public abstract class IntentFilterResolver<F extends IntentFilter, R> {
    private final ArrayList<F> filters = new ArrayList<F>();

    public void addFilter(F filter) {
        filters.add(filter);
    }

    public void removeFilter(F filter) {
        filters.remove(filter);
    }

    /**
     * An intent naming a package matches only the filters of that package; defaultOnly asks for
     * filters with CATEGORY_DEFAULT.
     */
    public List<R> queryIntent(Intent intent, String resolvedType, boolean defaultOnly, int userId) {
        F[] candidates = filters.toArray(newArray(filters.size()));
        Arrays.sort(candidates, new Comparator<F>() {
            @Override
            public int compare(F a, F b) {
                return b.getPriority() - a.getPriority();
            }
        });
        String packageName = intent.getPackage();
        ArrayList<R> results = new ArrayList<R>();
        for (F filter : candidates) {
            if (packageName != null && !isPackageForFilter(packageName, filter)) {
                continue;
            }
            if (defaultOnly && !filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                continue;
            }
            int match = filter.match(intent.getAction(), resolvedType, intent.getScheme(), intent.getData(),
                    intent.getCategories(), "IntentFilterResolver");
            if (match < 0 || !allowFilterResult(filter, results)) {
                continue;
            }
            R result = newResult(filter, match, userId);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    /**
     * False keeps the filter's result out of dest.
     */
    protected boolean allowFilterResult(F filter, List<R> dest) {
        return true;
    }

    protected abstract F[] newArray(int size);

    /**
     * The result of a matching filter for that user; null gives none.
     */
    @SuppressWarnings("unchecked")
    protected R newResult(F filter, int match, int userId) {
        return (R) filter;
    }

    protected boolean isPackageForFilter(String packageName, F filter) {
        return false;
    }
}
