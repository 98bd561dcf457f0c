/*
 * Holds the app's custom permission names as string constants in the nested permission class, for
 * code that needs them by name.
 */
package com.normevex.shalijin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.normevex.shalijin.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.normevex.shalijin.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.normevex.shalijin.permission.MIPUSH_RECEIVE";
    }
}
