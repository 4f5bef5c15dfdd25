/*
 * Prints messages to standard output only when the build's DEBUG flag is set.
 */
package com.tf.base;

import kr.co.lordedor.hancomviewer.androidmarket.BuildConfig;

/**
 * Debug output, on in debug builds.
 */
public class Debug {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void println(String msg) {
        if (isDebug()) {
            System.out.println(msg);
        }
    }
}
