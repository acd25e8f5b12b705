/*
 * Holds typed references to a scroll-view panel with three IntRangeSeekBar controls and eight text
 * labels. The static bind method looks up each required view under the given root in a fixed
 * order. It stops at the first one not found and throws with that id's resource name; otherwise it
 * builds the immutable holder. Callers then read the public fields or the alias getters, which
 * return the same view objects under other names.
 */
package io.meltelor.image.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import io.meltelor.image.ViewIds;
import io.meltelor.image.ui.view.IntRangeSeekBar;

public final class AdjustPanelBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind sets this field and contentScroll to the same object, the root cast
   * to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView titleText;

  /**
   * Same instance as rootView, because bind casts the root itself instead of finding a child.
   */
  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final IntRangeSeekBar brightnessRange;

  @NonNull
  public final IntRangeSeekBar contrastRange;

  @NonNull
  public final IntRangeSeekBar saturationRange;

  @NonNull
  public final TextView minLabel;

  @NonNull
  public final TextView maxLabel;

  @NonNull
  public final TextView brightnessLabel;

  @NonNull
  public final TextView contrastLabel;

  @NonNull
  public final TextView saturationLabel;

  @NonNull
  public final TextView sharpnessLabel;

  @NonNull
  public final TextView hueLabel;

  private AdjustPanelBinding(@NonNull ScrollView rootView, @NonNull TextView titleText,
      @NonNull ScrollView contentScroll, @NonNull IntRangeSeekBar brightnessRange,
      @NonNull IntRangeSeekBar contrastRange, @NonNull IntRangeSeekBar saturationRange,
      @NonNull TextView minLabel, @NonNull TextView maxLabel, @NonNull TextView brightnessLabel,
      @NonNull TextView contrastLabel, @NonNull TextView saturationLabel,
      @NonNull TextView sharpnessLabel, @NonNull TextView hueLabel) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.contentScroll = contentScroll;
    this.brightnessRange = brightnessRange;
    this.contrastRange = contrastRange;
    this.saturationRange = saturationRange;
    this.minLabel = minLabel;
    this.maxLabel = maxLabel;
    this.brightnessLabel = brightnessLabel;
    this.contrastLabel = contrastLabel;
    this.saturationLabel = saturationLabel;
    this.sharpnessLabel = sharpnessLabel;
    this.hueLabel = hueLabel;
  }

  // The names the editor's fragment and presenter use for these views.
  @NonNull public TextView getBtnClose() { return titleText; }
  /**
   * Each alias returns a stored field and does no new lookup. getSbTemperature and
   * getTvTemperature return the brightness views, and the vibrance pair return the contrast views.
   */
  @NonNull public IntRangeSeekBar getSbTemperature() { return brightnessRange; }
  @NonNull public IntRangeSeekBar getSbVibrance() { return contrastRange; }
  @NonNull public IntRangeSeekBar getSbSaturation() { return saturationRange; }
  @NonNull public TextView getTvTemperature() { return brightnessLabel; }
  @NonNull public TextView getTvVibrance() { return contrastLabel; }
  @NonNull public TextView getTvSaturation() { return saturationLabel; }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Never returns null. A missing view raises NullPointerException, and a root that is not a
   * ScrollView raises ClassCastException at the cast.
   */
  @NonNull
  public static AdjustPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The title is found by ViewIds.endView, the same id that the other scroll panels use for
      // their title view.
      id = ViewIds.endView;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // This runs only after the title lookup succeeds, so a missing title is reported before a
      // wrong root type.
      ScrollView contentScroll = (ScrollView) rootView;

      id = ViewIds.brightnessRange;
      IntRangeSeekBar brightnessRange = rootView.findViewById(id);
      if (brightnessRange == null) {
        break missingId;
      }

      id = ViewIds.contrastRange;
      IntRangeSeekBar contrastRange = rootView.findViewById(id);
      if (contrastRange == null) {
        break missingId;
      }

      id = ViewIds.saturationRange;
      IntRangeSeekBar saturationRange = rootView.findViewById(id);
      if (saturationRange == null) {
        break missingId;
      }

      id = ViewIds.minLabel;
      TextView minLabel = rootView.findViewById(id);
      if (minLabel == null) {
        break missingId;
      }

      id = ViewIds.maxLabel;
      TextView maxLabel = rootView.findViewById(id);
      if (maxLabel == null) {
        break missingId;
      }

      id = ViewIds.brightnessLabel;
      TextView brightnessLabel = rootView.findViewById(id);
      if (brightnessLabel == null) {
        break missingId;
      }

      id = ViewIds.contrastLabel;
      TextView contrastLabel = rootView.findViewById(id);
      if (contrastLabel == null) {
        break missingId;
      }

      // saturationLabel is read from ViewIds.valueLabel, the id FilterPanelBinding uses for its
      // value text.
      id = ViewIds.valueLabel;
      TextView saturationLabel = rootView.findViewById(id);
      if (saturationLabel == null) {
        break missingId;
      }

      id = ViewIds.sharpnessLabel;
      TextView sharpnessLabel = rootView.findViewById(id);
      if (sharpnessLabel == null) {
        break missingId;
      }

      id = ViewIds.hueLabel;
      TextView hueLabel = rootView.findViewById(id);
      if (hueLabel == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The root is cast again here and is the same
      // object as contentScroll.
      return new AdjustPanelBinding((ScrollView) rootView, titleText, contentScroll, brightnessRange,
          contrastRange, saturationRange, minLabel, maxLabel, brightnessLabel, contrastLabel,
          saturationLabel, sharpnessLabel, hueLabel);
    }
    // id still holds the last value assigned before the break, which is the id whose lookup
    // failed. getResourceName throws Resources.NotFoundException instead if that id names no
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
