/*
 * Holds typed references for a tools scroll panel with two IntRangeSeekBars, an AppCompatSeekBar,
 * a plain SeekBar and nine text labels besides the title. bind resolves the title and then each
 * control and label in a fixed order under the root. It stops at the first missing id and throws
 * with its resource name. It casts the root to ScrollView for both rootView and contentScroll. The
 * alias getters expose some of these fields under exposure, contrast, shadows and highlights
 * names.
 */
package io.meltelor.image.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;

import io.meltelor.image.ViewIds;
import io.meltelor.image.ui.view.IntRangeSeekBar;

public final class ToolsPanelBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView titleText;

  /**
   * The same object as rootView, because bind casts the root instead of finding a child.
   */
  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final IntRangeSeekBar rangeA;

  @NonNull
  public final IntRangeSeekBar rangeB;

  /**
   * Typed as AppCompatSeekBar, while levelBar is a plain SeekBar. findViewById infers the type
   * from the variable it is assigned to, so a view of another class under that id throws
   * ClassCastException in bind.
   */
  @NonNull
  public final AppCompatSeekBar strengthBar;

  @NonNull
  public final SeekBar levelBar;

  @NonNull
  public final TextView leftLabel;

  @NonNull
  public final TextView centerLabel;

  @NonNull
  public final TextView rightLabel;

  @NonNull
  public final TextView topLabel;

  @NonNull
  public final TextView bottomLabel;

  @NonNull
  public final TextView cornerLabel;

  @NonNull
  public final TextView edgeLabel;

  @NonNull
  public final TextView shadowLabel;

  @NonNull
  public final TextView glowLabel;

  private ToolsPanelBinding(@NonNull ScrollView rootView, @NonNull TextView titleText,
      @NonNull ScrollView contentScroll, @NonNull IntRangeSeekBar rangeA,
      @NonNull IntRangeSeekBar rangeB, @NonNull AppCompatSeekBar strengthBar,
      @NonNull SeekBar levelBar, @NonNull TextView leftLabel, @NonNull TextView centerLabel,
      @NonNull TextView rightLabel, @NonNull TextView topLabel, @NonNull TextView bottomLabel,
      @NonNull TextView cornerLabel, @NonNull TextView edgeLabel, @NonNull TextView shadowLabel,
      @NonNull TextView glowLabel) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.contentScroll = contentScroll;
    this.rangeA = rangeA;
    this.rangeB = rangeB;
    this.strengthBar = strengthBar;
    this.levelBar = levelBar;
    this.leftLabel = leftLabel;
    this.centerLabel = centerLabel;
    this.rightLabel = rightLabel;
    this.topLabel = topLabel;
    this.bottomLabel = bottomLabel;
    this.cornerLabel = cornerLabel;
    this.edgeLabel = edgeLabel;
    this.shadowLabel = shadowLabel;
    this.glowLabel = glowLabel;
  }

  // The names the editor's fragment and presenter use for these views.
  @NonNull public TextView getBtnClose() { return titleText; }
  @NonNull public IntRangeSeekBar getSbExposure() { return rangeA; }
  @NonNull public IntRangeSeekBar getSbContrast() { return rangeB; }
  /**
   * getSbShadows returns strengthBar and getSbHighlights returns levelBar, so the two getters have
   * different static types.
   */
  @NonNull public AppCompatSeekBar getSbShadows() { return strengthBar; }
  @NonNull public SeekBar getSbHighlights() { return levelBar; }
  @NonNull public TextView getTvExposure() { return leftLabel; }
  @NonNull public TextView getTvContrast() { return centerLabel; }
  @NonNull public TextView getTvShadows() { return rightLabel; }
  /**
   * getTvHighlights returns shadowLabel. topLabel, bottomLabel, cornerLabel, edgeLabel and
   * glowLabel have no alias.
   */
  @NonNull public TextView getTvHighlights() { return shadowLabel; }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Every lookup is required, so the layout must contain each bar and label, including those with
   * no alias getter.
   */
  @NonNull
  public static ToolsPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.endView;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here, after the title is found
      // but before any bar is checked.
      ScrollView contentScroll = (ScrollView) rootView;

      id = ViewIds.rangeA;
      IntRangeSeekBar rangeA = rootView.findViewById(id);
      if (rangeA == null) {
        break missingId;
      }

      id = ViewIds.rangeB;
      IntRangeSeekBar rangeB = rootView.findViewById(id);
      if (rangeB == null) {
        break missingId;
      }

      id = ViewIds.strengthBar;
      AppCompatSeekBar strengthBar = rootView.findViewById(id);
      if (strengthBar == null) {
        break missingId;
      }

      id = ViewIds.levelBar;
      SeekBar levelBar = rootView.findViewById(id);
      if (levelBar == null) {
        break missingId;
      }

      id = ViewIds.leftLabel;
      TextView leftLabel = rootView.findViewById(id);
      if (leftLabel == null) {
        break missingId;
      }

      id = ViewIds.centerLabel;
      TextView centerLabel = rootView.findViewById(id);
      if (centerLabel == null) {
        break missingId;
      }

      id = ViewIds.rightLabel;
      TextView rightLabel = rootView.findViewById(id);
      if (rightLabel == null) {
        break missingId;
      }

      id = ViewIds.topLabel;
      TextView topLabel = rootView.findViewById(id);
      if (topLabel == null) {
        break missingId;
      }

      id = ViewIds.bottomLabel;
      TextView bottomLabel = rootView.findViewById(id);
      if (bottomLabel == null) {
        break missingId;
      }

      id = ViewIds.cornerLabel;
      TextView cornerLabel = rootView.findViewById(id);
      if (cornerLabel == null) {
        break missingId;
      }

      id = ViewIds.edgeLabel;
      TextView edgeLabel = rootView.findViewById(id);
      if (edgeLabel == null) {
        break missingId;
      }

      id = ViewIds.shadowLabel;
      TextView shadowLabel = rootView.findViewById(id);
      if (shadowLabel == null) {
        break missingId;
      }

      // glowLabel is read from ViewIds.valueLabel, the id FilterPanelBinding uses for its value
      // text.
      id = ViewIds.valueLabel;
      TextView glowLabel = rootView.findViewById(id);
      if (glowLabel == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed. The root cast here is the same object as
      // contentScroll.
      return new ToolsPanelBinding((ScrollView) rootView, titleText, contentScroll, rangeA, rangeB,
          strengthBar, levelBar, leftLabel, centerLabel, rightLabel, topLabel, bottomLabel,
          cornerLabel, edgeLabel, shadowLabel, glowLabel);
    }
    // id is the first missing view's id. getResourceName throws Resources.NotFoundException if
    // that id names no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
