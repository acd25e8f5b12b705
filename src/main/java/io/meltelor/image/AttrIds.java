/*
 * Exposes IntRangeSeekBar's styleable array and two indexes into it, for its range start and range
 * end attributes.
 */
package io.meltelor.image;

/**
 * Styleable of IntRangeSeekBar (res/values/image.xml).
 */
public final class AttrIds {

    public static final int[] IntRangeSeekBar = R.styleable.IntRangeSeekBar;

    public static final int IntRangeSeekBar_rangeStart = R.styleable.IntRangeSeekBar_rangeStart;

    public static final int IntRangeSeekBar_rangeEnd = R.styleable.IntRangeSeekBar_rangeEnd;
}
