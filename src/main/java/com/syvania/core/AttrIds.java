package com.syvania.core;

/**
 * Attribute resource ids; they must match the generated resource table of this build.
 */
public final class AttrIds {

    public static final int attrFirst = 2130771996;

    public static final int attrSecond = 2130771997;

    public static final int attrThird = 2130772006;

    public static final int attrFourth = 2130772010;
}
