/*
 * Declares three compile-time integer constants named for dialog, loading and overlay layouts.
 */
package com.syvania.core;

public final class LayoutIds {

    public static final int layoutDialog = 2131492911;

    public static final int layoutLoading = 2131492913;

    public static final int layoutOverlay = 2131492914;
}
