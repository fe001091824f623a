/*
 * Static logging facade: debug, info and warn each forward to a composite LogTree, which passes
 * the message and args to every tree in the trees array in turn. trees starts as an empty array,
 * so until the field is given another array, each call reaches no tree. The facade does no
 * formatting; each tree gets the raw message and args.
 */
package app.logging;

public final class AppLogger {

    private static final LogTree[] EMPTY = new LogTree[0];

    public static abstract class LogTree {
        public abstract void debug(String message, Object... args);

        public abstract void info(String message, Object... args);

        public abstract void warn(String message, Object... args);
    }

    private static final LogTree composite;

    static {
        // The composite reads trees only when a method runs, not when it is built, so trees being
        // assigned after this static block is not a problem.
        composite = new LogTree() {

            @Override
            public void debug(String message, Object... args) {
                for (LogTree tree : trees) {
                    tree.debug(message, args);
                }
            }

            @Override
            public void info(String message, Object... args) {
                for (LogTree tree : trees) {
                    tree.info(message, args);
                }
            }

            @Override
            public void warn(String message, Object... args) {
                for (LogTree tree : trees) {
                    tree.warn(message, args);
                }
            }
        };
    }

    /**
     * Each for-each loop reads this field once, so a call iterates the array it saw when it
     * started, even if the field is reassigned meanwhile. volatile makes a new array visible to
     * other threads.
     */
    static volatile LogTree[] trees = EMPTY;

    /**
     * Log a debug message with optional format args.
     */
    public static void debug(String message, Object... args) {
        composite.debug(message, args);
    }


    /**
     * Log an info message with optional format args.
     */
    public static void info(String message, Object... args) {
        composite.info(message, args);
    }


    /**
     * Log a warning message with optional format args.
     */
    public static void warn(String message, Object... args) {
        composite.warn(message, args);
    }

}
