/*
 * True for null or zero-length text; whitespace-only text counts as non-empty.
 */
package com.syvania.core.utils;

import androidx.annotation.Nullable;

public class StringUtils {
    public static boolean isNullOrEmpty(@Nullable String text) {
        return text == null || text.isEmpty();
    }
}
