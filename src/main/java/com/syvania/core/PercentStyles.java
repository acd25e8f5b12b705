/*
 * Exposes the styleable arrays of two percent layouts, each with the indexes of its height and
 * width percent attributes, for reading their XML attributes.
 */
package com.syvania.core;

/**
 * Styleable attributes of the percent layouts.
 */
public final class PercentStyles {

    public static final int[] PercentLayout = R.styleable.PercentLayout;
    public static final int PercentLayout_heightPercent = R.styleable.PercentLayout_heightPercent;
    public static final int PercentLayout_widthPercent = R.styleable.PercentLayout_widthPercent;

    /**
     * These indexes point into MotionPercentLayout's array only.
     */
    public static final int[] MotionPercentLayout = R.styleable.MotionPercentLayout;
    public static final int MotionPercentLayout_heightPercent = R.styleable.MotionPercentLayout_heightPercent;
    public static final int MotionPercentLayout_widthPercent = R.styleable.MotionPercentLayout_widthPercent;
}
