package com.a1b.learningApp;

/**
 * <p>
 * Description: All constants are defined here which require customization for
 * every specific application.
 */
public class Config
{
    // C2DM sender account
    static String C2DM_SENDER;
    /**
     * Public and mutable; starts as an empty string.
     */
    public static String id = "";

    // App Uri
    public static final String APP_BASE_URI = "http://192.168.33.100";

}
