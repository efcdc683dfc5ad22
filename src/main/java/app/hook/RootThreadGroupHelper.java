/*
 * Inserts a custom thread group directly under the process's top thread group and moves all
 * existing child groups beneath it. Uncaught exceptions in threads below are then handled by that
 * group. The ThreadGroup internals being rewritten differ by release: before API 24 the children
 * are a List, and from then on an array with a separate count. That is why there are two
 * reflective field holders. reparentThreadGroups returns early when an MaRootThreadGroup is
 * already an ancestor of the current group, so repeated calls do not nest another.
 */
package app.hook;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class RootThreadGroupHelper {

    static class MaRootThreadGroup extends ThreadGroup {

        MaRootThreadGroup(ThreadGroup parent) {
            super(parent, "MARoot");
        }

        /**
         * Uncaught exceptions from threads under this group go to the handler held by
         * CloneProcessInfo. If there is none, the process exits with status 0.
         */
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Thread.UncaughtExceptionHandler handler = CloneProcessInfo.getInstance().getUncaughtExceptionHandler();
            if (handler != null) {
                handler.uncaughtException(t, e);
            } else {
                System.exit(0);
            }
        }
    }

    static class ThreadGroupFields {

        static final Class<?> TYPE = ClassLookup.load(ThreadGroupFields.class, ThreadGroup.class);

        static FieldRef<List<ThreadGroup>> groups;
        static FieldRef<ThreadGroup> parent;

        private ThreadGroupFields() {
        }

    }

    static class ThreadGroupFieldsV24 {

        static final Class<?> TYPE = ClassLookup.load(ThreadGroupFieldsV24.class, ThreadGroup.class);

        static FieldRef<ThreadGroup[]> groups;
        static FieldRef<ThreadGroup> parent;
        static FieldRef<Integer> ngroups;

        private ThreadGroupFieldsV24() {
        }

    }

    // Inserts an MARoot group below the top-level thread group and moves all of its children under it.
    public static void reparentThreadGroups() {
        // The loop climbs the ancestors; when it ends, threadGroup is the topmost group, the one
        // with no parent.
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup rt = threadGroup.getParent();
        while (rt != null) {
            if (rt instanceof MaRootThreadGroup) {
                return;
            }
            threadGroup = rt;
            rt = rt.getParent();
        }
        // The constructor registers maRoot as a child of threadGroup, so it is already in the
        // child collection read below.
        ThreadGroup maRoot = new MaRootThreadGroup(threadGroup);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            List<ThreadGroup> groups = ThreadGroupFields.groups.get(threadGroup);
            synchronized (groups) {
                // maRoot is removed from the copy so it does not become its own child.
                List<ThreadGroup> shallowCopy = new ArrayList<>(groups);
                shallowCopy.remove(maRoot);
                ThreadGroupFields.groups.set(maRoot, shallowCopy);
                // The top group keeps its original list object, now holding only maRoot.
                groups.clear();
                groups.add(maRoot);
                ThreadGroupFields.groups.set(threadGroup, groups);
                for (ThreadGroup item : shallowCopy) {
                    ThreadGroupFields.parent.set(item, maRoot);
                }
            }
        } else {
            ThreadGroup[] tgs = ThreadGroupFieldsV24.groups.get(threadGroup);
            synchronized (tgs) {
                // maRoot was added last: it must not end up as its own child.
                int count = ThreadGroupFieldsV24.ngroups.get(threadGroup) - 1;
                // Example: with ngroups 4, slots 0 to 2 hold the old children and slot 3 holds
                // maRoot. The copy nulls slot 3, and maRoot gets count 3.
                ThreadGroup[] tgsCopy = tgs.clone();
                tgsCopy[count] = null;
                ThreadGroupFieldsV24.groups.set(maRoot, tgsCopy);
                ThreadGroupFieldsV24.ngroups.set(maRoot, count);
                tgs = new ThreadGroup[1];
                tgs[0] = maRoot;
                ThreadGroupFieldsV24.groups.set(threadGroup, tgs);
                // Null entries, whether the cleared slot or unused capacity, are skipped.
                for (ThreadGroup tg : tgsCopy) {
                    if (tg != null) {
                        ThreadGroupFieldsV24.parent.set(tg, maRoot);
                    }
                }
                ThreadGroupFieldsV24.ngroups.set(threadGroup, 1);
            }
        }
    }

}
