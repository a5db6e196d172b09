/*
 * Walks the current thread's stack to tell whether the call runs beneath some Application
 * subclass's onCreate.
 */
package com.qq.gdt.action.util;

import android.app.Application;

public class ApplicationChecker {

    /**
     * @return true when the call stack passes through onCreate of a subclass of Application
     */
    public static boolean isCalledInOnCreate() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if ("onCreate".equals(element.getMethodName())) {
                try {
                    // Passing false loads the class without running its static initializers.
                    // Application itself is excluded, so only a subclass such as GDTApplication
                    // counts.
                    Class<?> type = Class.forName(element.getClassName(), false, ApplicationChecker.class.getClassLoader());
                    if (type != Application.class && Application.class.isAssignableFrom(type)) {
                        return true;
                    }
                } catch (ClassNotFoundException ignored) {
                    // not a class this app can see, so not its Application
                }
            }
        }
        return false;
    }
}
