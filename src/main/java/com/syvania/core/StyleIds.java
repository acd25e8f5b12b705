/*
 * Declares one compile-time integer constant named for a default style.
 */
package com.syvania.core;

public final class StyleIds {

    public static final int styleDefault = 2131820783;
}
