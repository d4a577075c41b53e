package com.landenia.teacher.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
