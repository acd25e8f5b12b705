package io.meltelor.media;

// Resource id referenced from code.
public final class ArrayIds {
    /**
     * The value is assigned once in the static block and never changes afterwards.
     */
    public static final int firstId;

    static {
        firstId = 2131820783;
    }
}
