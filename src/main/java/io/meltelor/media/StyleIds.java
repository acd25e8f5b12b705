/*
 * Holds three integer resource ids as constants set once in the static initializer.
 */
package io.meltelor.media;

// Resource ids referenced from code.
public final class StyleIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131755157;
        secondId = 2131755210;
        thirdId = 2131755245;
    }
}
