package io.meltelor.media;

// Resource ids referenced from code.
public final class StringIds {
    /**
     * Values are assigned once in the static block and never change afterwards.
     */
    public static final int countSelected;
    public static final int mediaCount;

    static {
        countSelected = 2131689474;
        mediaCount = 2131689475;
    }
}
