/*
 * Defines the app's fixed catalog of built-in filters as one read-only list built once at first
 * access. Each entry pairs a short code and a group label with a drawable resource under lutRes.
 * The entries are grouped, and the list order keeps each group together. Code that needs the
 * built-in filters reads this list directly, with no loading step.
 */
package io.meltelor.spectr.presets

import io.meltelor.image.model.Filter
import io.meltelor.spectr.R

/**
 * 46 entries in 11 groups. In every entry, the first number equals the third number plus the
 * entry's 1-based position within its group: group 10 gives 11 to 15, and group 100 gives 101 to
 * 104. The boolean is false only for the five Basic entries and true for all the others. The
 * drawable names do not always match the group label; for example, Adventure uses journey_* and
 * Chicago uses blackwhite_*. New entries should keep this numbering so that the first numbers stay
 * unique.
 */
val filters = listOf(

    Filter(11, "B1", 10, "Basic", false, lutRes = R.drawable.basic_1),
    Filter(12, "B2", 10, "Basic", false, lutRes = R.drawable.basic_2),
    Filter(13, "B3", 10, "Basic", false, lutRes = R.drawable.basic_3),
    Filter(14, "B4", 10, "Basic", false, lutRes = R.drawable.basic_4),
    Filter(15, "B5", 10, "Basic", false, lutRes = R.drawable.basic_5),

    Filter(21, "AV1", 20, "Avocado", true, lutRes = R.drawable.avocado_1),
    Filter(22, "AV2", 20, "Avocado", true, lutRes = R.drawable.avocado_2),
    Filter(23, "AV3", 20, "Avocado", true, lutRes = R.drawable.avocado_3),

    Filter(31, "ADV1", 30, "Adventure", true, lutRes = R.drawable.journey_1),
    Filter(32, "ADV2", 30, "Adventure", true, lutRes = R.drawable.journey_2),
    Filter(33, "ADV3", 30, "Adventure", true, lutRes = R.drawable.journey_3),

    Filter(41, "UW1", 40, "Underwater", true, lutRes = R.drawable.underwater_1),
    Filter(42, "UW2", 40, "Underwater", true, lutRes = R.drawable.underwater_2),
    Filter(43, "UW3", 40, "Underwater", true, lutRes = R.drawable.underwater_3),
    Filter(44, "UW4", 40, "Underwater", true, lutRes = R.drawable.underwater_4),

    Filter(51, "BE1", 50, "Beige", true, lutRes = R.drawable.beige_1),
    Filter(52, "BE2", 50, "Beige", true, lutRes = R.drawable.beige_2),
    Filter(53, "BE3", 50, "Beige", true, lutRes = R.drawable.beige_3),
    Filter(54, "BE4", 50, "Beige", true, lutRes = R.drawable.beige_4),
    Filter(55, "BE5", 50, "Beige", true, lutRes = R.drawable.beige_5),
    Filter(56, "BE6", 50, "Beige", true, lutRes = R.drawable.beige_6),

    Filter(61, "AST1", 60, "Aesthetic", true, lutRes = R.drawable.aesthetic_01),
    Filter(62, "AST2", 60, "Aesthetic", true, lutRes = R.drawable.aesthetic_02),
    Filter(63, "AST3", 60, "Aesthetic", true, lutRes = R.drawable.aesthetic_03),
    Filter(64, "AST4", 60, "Aesthetic", true, lutRes = R.drawable.aesthetic_04),
    Filter(65, "AST5", 60, "Aesthetic", true, lutRes = R.drawable.aesthetic_05),

    Filter(71, "INF1", 70, "Influencer", true, lutRes = R.drawable.igbright_1),
    Filter(72, "INF2", 70, "Influencer", true, lutRes = R.drawable.igbright_2),
    Filter(73, "INF3", 70, "Influencer", true, lutRes = R.drawable.igbright_3),
    Filter(74, "INF4", 70, "Influencer", true, lutRes = R.drawable.igbright_4),

    Filter(81, "BL1", 80, "Bloom", true, lutRes = R.drawable.blossom_1),
    Filter(82, "BL2", 80, "Bloom", true, lutRes = R.drawable.blossom_2),
    Filter(83, "BL3", 80, "Bloom", true, lutRes = R.drawable.blossom_3),
    Filter(84, "BL4", 80, "Bloom", true, lutRes = R.drawable.blossom_4),

    Filter(91, "ASH1", 90, "Ashy", true, lutRes = R.drawable.ashgreen_1),
    Filter(92, "ASH2", 90, "Ashy", true, lutRes = R.drawable.ashgreen_2),
    Filter(93, "ASH3", 90, "Ashy", true, lutRes = R.drawable.ashgreen_3),
    Filter(94, "ASH4", 90, "Ashy", true, lutRes = R.drawable.ashgreen_4),

    Filter(101, "BRL1", 100, "Berlin", true, lutRes = R.drawable.moodydark_1),
    Filter(102, "BRL2", 100, "Berlin", true, lutRes = R.drawable.moodydark_2),
    Filter(103, "BRL3", 100, "Berlin", true, lutRes = R.drawable.moodydark_3),
    Filter(104, "BRL4", 100, "Berlin", true, lutRes = R.drawable.moodydark_4),

    Filter(111, "CH1", 110, "Chicago", true, lutRes = R.drawable.blackwhite_1),
    Filter(112, "CH2", 110, "Chicago", true, lutRes = R.drawable.blackwhite_2),
    Filter(113, "CH3", 110, "Chicago", true, lutRes = R.drawable.blackwhite_3),
    Filter(114, "CH4", 110, "Chicago", true, lutRes = R.drawable.blackwhite_4)
)
