/*
 * Holds four integer resource ids as constants assigned once in the static initializer, so code
 * refers to them by field name.
 */
package io.meltelor.media;

// Resource ids referenced from code.
public final class ColorIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;

    static {
        firstId = 2131100778;
        secondId = 2131100781;
        thirdId = 2131100790;
        fourthId = 2131100791;
    }
}
