/*
 * Holds typed references for a single-control scroll panel: a title, one IntRangeSeekBar and its
 * minimum, maximum and value labels. bind looks up the views in order under the root and casts the
 * root to ScrollView for both rootView and contentScroll. It throws with the resource name of the
 * first id not found.
 */
package io.meltelor.image.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import io.meltelor.image.ViewIds;
import io.meltelor.image.ui.view.IntRangeSeekBar;

public final class FilterPanelBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView titleText;

  /**
   * The same object as rootView, taken from the root cast rather than from a lookup.
   */
  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final IntRangeSeekBar rangeSeekBar;

  @NonNull
  public final TextView minLabel;

  @NonNull
  public final TextView maxLabel;

  @NonNull
  public final TextView valueLabel;

  private FilterPanelBinding(@NonNull ScrollView rootView, @NonNull TextView titleText,
      @NonNull ScrollView contentScroll, @NonNull IntRangeSeekBar rangeSeekBar,
      @NonNull TextView minLabel, @NonNull TextView maxLabel, @NonNull TextView valueLabel) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.contentScroll = contentScroll;
    this.rangeSeekBar = rangeSeekBar;
    this.minLabel = minLabel;
    this.maxLabel = maxLabel;
    this.valueLabel = valueLabel;
  }

  // The names the editor's fragment and presenter use for these views.
  @NonNull public TextView getBtnClose() { return titleText; }
  /**
   * getSbDetails and getTvDetails return the seek bar and the value label. minLabel and maxLabel
   * have no alias.
   */
  @NonNull public IntRangeSeekBar getSbDetails() { return rangeSeekBar; }
  @NonNull public TextView getTvDetails() { return valueLabel; }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.endView;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here, but only after the title
      // lookup succeeds.
      ScrollView contentScroll = (ScrollView) rootView;

      id = ViewIds.rangeSeekBar;
      IntRangeSeekBar rangeSeekBar = rootView.findViewById(id);
      if (rangeSeekBar == null) {
        break missingId;
      }

      id = ViewIds.rangeMinLabel;
      TextView minLabel = rootView.findViewById(id);
      if (minLabel == null) {
        break missingId;
      }

      id = ViewIds.rangeMaxLabel;
      TextView maxLabel = rootView.findViewById(id);
      if (maxLabel == null) {
        break missingId;
      }

      // The same id fills saturationLabel in AdjustPanelBinding and glowLabel in
      // ToolsPanelBinding.
      id = ViewIds.valueLabel;
      TextView valueLabel = rootView.findViewById(id);
      if (valueLabel == null) {
        break missingId;
      }

      return new FilterPanelBinding((ScrollView) rootView, titleText, contentScroll, rangeSeekBar,
          minLabel, maxLabel, valueLabel);
    }
    // Only a break reaches here, with id set to the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
