package kr.co.lordedor.hancomviewer.androidmarket;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
