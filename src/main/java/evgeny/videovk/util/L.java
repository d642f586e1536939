/*
 * Logging facade whose verbose, debug and error methods have empty bodies, so calls to them
 * produce no output. A private helper can build a "[Class:method:line]: " caller prefix from the
 * current thread's stack.
 */
package evgeny.videovk.util;

import android.text.TextUtils;

public class L {
    public static void v(String message) {
    }

    public static void d(String message) {
    }

    public static void e(String message) {
    }

    // Finds the first stack frame outside this class and formats it as "[Class:method:line]: "
    private static String getLocation() {
        String className = L.class.getName();
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;
        // Frames before the first L frame are skipped. After it, any frame whose class name starts
        // with L's name, including nested classes, is also skipped. The next frame is taken as the
        // caller.
        for (StackTraceElement trace : traces) {
            try {
                if (found) {
                    if (trace.getClassName().startsWith(className)) {
                        continue;
                    }

                    // Loading the class gives access to its simple name. If the class cannot be
                    // found, the empty catch skips that frame and the search goes on.
                    Class<?> clazz = Class.forName(trace.getClassName());
                    return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
                }
                if (trace.getClassName().startsWith(className)) {
                    found = true;
                }
            } catch (ClassNotFoundException e) {
            }
        }

        // Returned when no frame outside L follows an L frame.
        return "[]: ";
    }

    private static String getClassName(Class<?> cl) {
        if (cl == null) {
            return "";
        } else {
            // Anonymous classes have an empty simple name, so the lookup climbs to the enclosing
            // class. An anonymous listener inside Foo reports "Foo", and running out of enclosing
            // classes yields "".
            return !TextUtils.isEmpty(cl.getSimpleName()) ? cl.getSimpleName() : getClassName(cl.getEnclosingClass());
        }
    }
}
