/*
 * Holds string ids for an OK label and for the update dialog: mandatory and optional titles, the
 * message, and both button texts.
 */
package com.syvania.core;

/**
 * String resources of the core alert and update dialogs.
 */
public final class Strings {

    public static final int ok = R.string.ok;

    public static final int titleMandatory = R.string.update_title_mandatory;

    public static final int titleOptional = R.string.update_title_optional;

    public static final int message = R.string.update_message;

    public static final int negativeText = R.string.update_negative;

    public static final int positiveText = R.string.update_positive;
}
