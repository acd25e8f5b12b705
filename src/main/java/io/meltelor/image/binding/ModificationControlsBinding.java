/*
 * Holds the controls: confirm and cancel views, three tab views, the aspect ratio row, and the
 * rotate and scale wheels as their own nested bindings. bind looks up the eight children of the
 * given root in field order and builds the holder, or throws naming the first id it could not
 * find.
 */
package io.meltelor.image.binding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import io.meltelor.image.R;

/**
 * Binding for the crop controls (modification_controls.xml, merged into ModificationControlsView).
 */
public final class ModificationControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View btnConfirm;

  @NonNull
  public final View btnCancel;

  @NonNull
  public final View tabCrop;

  @NonNull
  public final View tabRotate;

  @NonNull
  public final View tabScale;

  @NonNull
  public final LinearLayout layoutAspectRatio;

  /**
   * A nested binding, not a view: its own fields are found under the included wheel's root, so ids
   * it shares with the scale wheel do not clash.
   */
  @NonNull
  public final RotateWheelBinding layoutRotateWheel;

  @NonNull
  public final ScaleWheelBinding layoutScaleWheel;

  private ModificationControlsBinding(@NonNull ConstraintLayout rootView, @NonNull View btnConfirm, @NonNull View btnCancel, @NonNull View tabCrop, @NonNull View tabRotate, @NonNull View tabScale, @NonNull LinearLayout layoutAspectRatio, @NonNull RotateWheelBinding layoutRotateWheel, @NonNull ScaleWheelBinding layoutScaleWheel) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnCancel = btnCancel;
    this.tabCrop = tabCrop;
    this.tabRotate = tabRotate;
    this.tabScale = tabScale;
    this.layoutAspectRatio = layoutAspectRatio;
    this.layoutRotateWheel = layoutRotateWheel;
    this.layoutScaleWheel = layoutScaleWheel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No inflate is offered. Pass the root of an already inflated layout, which must be a
   * ConstraintLayout or the final cast throws ClassCastException.
   */
  @NonNull
  public static ModificationControlsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnConfirm;
      View btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      View btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.tabCrop;
      View tabCrop = rootView.findViewById(id);
      if (tabCrop == null) {
        break missingId;
      }

      id = R.id.tabRotate;
      View tabRotate = rootView.findViewById(id);
      if (tabRotate == null) {
        break missingId;
      }

      id = R.id.tabScale;
      View tabScale = rootView.findViewById(id);
      if (tabScale == null) {
        break missingId;
      }

      id = R.id.layoutAspectRatio;
      LinearLayout layoutAspectRatio = rootView.findViewById(id);
      if (layoutAspectRatio == null) {
        break missingId;
      }

      id = R.id.layoutRotateWheel;
      View layoutRotateWheelView = rootView.findViewById(id);
      if (layoutRotateWheelView == null) {
        break missingId;
      }
      // Binds the wheel at once. If one of its inner views is missing, RotateWheelBinding.bind
      // throws with that inner id rather than layoutRotateWheel, and the scale wheel is never
      // looked up.
      RotateWheelBinding layoutRotateWheel = RotateWheelBinding.bind(layoutRotateWheelView);

      id = R.id.layoutScaleWheel;
      View layoutScaleWheelView = rootView.findViewById(id);
      if (layoutScaleWheelView == null) {
        break missingId;
      }
      // Same as the rotate wheel: inner lookups happen only after every other view here was found.
      ScaleWheelBinding layoutScaleWheel = ScaleWheelBinding.bind(layoutScaleWheelView);

      return new ModificationControlsBinding((ConstraintLayout) rootView, btnConfirm, btnCancel, tabCrop, tabRotate, tabScale, layoutAspectRatio, layoutRotateWheel, layoutScaleWheel);
    }
    // Reached only by a break, with id naming the missing top-level view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
