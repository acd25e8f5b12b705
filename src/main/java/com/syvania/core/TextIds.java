package com.syvania.core;

/**
 * Color resource id (the compact dialog's background); it must match the generated resource table.
 */
public final class TextIds {

    public static final int transparent = 2131034380;
}
