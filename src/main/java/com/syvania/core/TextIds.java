package com.syvania.core;

/**
 * Text appearance resource id; it must match the generated resource table.
 */
public final class TextIds {

    public static final int textAppearance = 2131034380;
}
