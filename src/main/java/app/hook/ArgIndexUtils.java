package app.hook;

/**
 * Finds call arguments by type; -1 or null when there is none.
 */
public class ArgIndexUtils {

    public static int indexOfFirst(Object[] args, Class<?> type) {
        return indexOf(args, type, 0);
    }

    public static int indexOfLast(Object[] args, Class<?> type) {
        if (args != null) {
            for (int i = args.length - 1; i >= 0; i--) {
                if (type.isInstance(args[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The first such argument at index from or later.
     */
    public static int indexOf(Object[] args, Class<?> type, int from) {
        if (args != null) {
            for (int i = Math.max(from, 0); i < args.length; i++) {
                if (type.isInstance(args[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static Object findFirst(Object[] args, Class<?> type) {
        int index = indexOfFirst(args, type);
        return index != -1 ? args[index] : null;
    }
}
