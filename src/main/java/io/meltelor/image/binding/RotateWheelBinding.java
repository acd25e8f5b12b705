/*
 * Holds the views of the rotate wheel: a uCrop horizontal progress wheel, two plain views and a
 * value text. It has bind only, no inflate. ModificationControlsBinding calls it on the included
 * wheel's root, so every lookup stays within that subtree.
 */
package io.meltelor.image.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;
import io.meltelor.image.R;

/**
 * Binding for the rotate wheel (rotate_wheel.xml).
 */
public final class RotateWheelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalProgressWheelView scrollWheel;

  @NonNull
  public final View btnReset;

  @NonNull
  public final View btnRotate90;

  @NonNull
  public final TextView tvValue;

  private RotateWheelBinding(@NonNull LinearLayout rootView, @NonNull HorizontalProgressWheelView scrollWheel, @NonNull View btnReset, @NonNull View btnRotate90, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.scrollWheel = scrollWheel;
    this.btnReset = btnReset;
    this.btnRotate90 = btnRotate90;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RotateWheelBinding bind(@NonNull View rootView) {
    // Lookups run in field order. Each sets id first, so when one comes back null the break leaves
    // id naming that view for the error below.
    int id;
    missingId: {
      id = R.id.scrollWheel;
      HorizontalProgressWheelView scrollWheel = rootView.findViewById(id);
      if (scrollWheel == null) {
        break missingId;
      }

      id = R.id.btnReset;
      View btnReset = rootView.findViewById(id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btnRotate90;
      View btnRotate90 = rootView.findViewById(id);
      if (btnRotate90 == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = rootView.findViewById(id);
      if (tvValue == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout root. The scale wheel uses the same ids, scrollWheel
      // and tvValue; that is harmless only because each binding searches its own root.
      return new RotateWheelBinding((LinearLayout) rootView, scrollWheel, btnReset, btnRotate90, tvValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
