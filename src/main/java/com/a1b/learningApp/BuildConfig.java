package com.a1b.learningApp;

public final class BuildConfig
{
    public final static boolean DEBUG = true;
}
