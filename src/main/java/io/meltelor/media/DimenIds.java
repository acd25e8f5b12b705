package io.meltelor.media;

// Resource ids referenced from code.
public final class DimenIds {
    /**
     * Values are assigned once in the static block and never change afterwards.
     */
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131165500;
        secondId = 2131165501;
    }
}
