package io.meltelor.media;

// Resource ids referenced from code.
public final class MiscIds {
    /**
     * Values are assigned once in the static block and are fixed for the life of the class.
     */
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131034164;
        secondId = 2131034411;
    }
}
