/*
 * Holds typed references to a filter item's preview image, name text and two plain views, found
 * once in the layout so callers avoid repeated lookups. inflate builds filter_item and hands its
 * root to bind. bind looks up each child by id in field order and either returns the holder or
 * throws, naming the first id it could not find.
 */
package io.meltelor.image.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import io.meltelor.image.R;

/**
 * Binding for a filter preview item (filter_item.xml).
 */
public final class FilterItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final View ivSelection;

  @NonNull
  public final View ivOverlay;

  private FilterItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivPreview, @NonNull TextView tvName, @NonNull View ivSelection, @NonNull View ivOverlay) {
    this.rootView = rootView;
    this.ivPreview = ivPreview;
    this.tvName = tvName;
    this.ivSelection = ivSelection;
    this.ivOverlay = ivOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates against parent for its layout params but attaches only when asked. With
    // attachToParent true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.filter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break id still names the view that was
    // missing; lookups stop at the first gap.
    missingId: {
      id = R.id.ivPreview;
      ImageView ivPreview = rootView.findViewById(id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.ivSelection;
      View ivSelection = rootView.findViewById(id);
      if (ivSelection == null) {
        break missingId;
      }

      id = R.id.ivOverlay;
      View ivOverlay = rootView.findViewById(id);
      if (ivOverlay == null) {
        break missingId;
      }

      // The root cast assumes a FrameLayout root; any other root type throws ClassCastException
      // here.
      return new FilterItemBinding((FrameLayout) rootView, ivPreview, tvName, ivSelection, ivOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
