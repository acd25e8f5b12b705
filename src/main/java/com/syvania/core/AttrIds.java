/*
 * Declares four compile-time integer constants named for fragment enter, exit and pop transitions.
 */
package com.syvania.core;

public final class AttrIds {

    public static final int fragmentPopEnterAnim = 2130771996;

    public static final int fragmentExitAnim = 2130771997;

    public static final int fragmentEnterAnim = 2130772006;

    public static final int fragmentPopExitAnim = 2130772010;
}
