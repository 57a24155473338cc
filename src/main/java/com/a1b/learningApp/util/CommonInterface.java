package com.a1b.learningApp.util;

/**
 * Implemented by every screen (BaseActivity).
 */
public interface CommonInterface {
}
