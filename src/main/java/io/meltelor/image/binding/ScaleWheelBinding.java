/*
 * Holds the scale wheel's uCrop progress wheel and value text. ModificationControlsBinding binds
 * it on the included scale wheel root; because lookups start there, its scrollWheel and tvValue
 * never resolve to the rotate wheel's views with the same ids.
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
 * Binding for the scale wheel (scale_wheel.xml).
 */
public final class ScaleWheelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalProgressWheelView scrollWheel;

  @NonNull
  public final TextView tvValue;

  private ScaleWheelBinding(@NonNull LinearLayout rootView, @NonNull HorizontalProgressWheelView scrollWheel, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.scrollWheel = scrollWheel;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScaleWheelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so a missing view leaves its own id for the exception
      // message.
      id = R.id.scrollWheel;
      HorizontalProgressWheelView scrollWheel = rootView.findViewById(id);
      if (scrollWheel == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = rootView.findViewById(id);
      if (tvValue == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here rather than the
      // missing-view error.
      return new ScaleWheelBinding((LinearLayout) rootView, scrollWheel, tvValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
