/*
 * Ties a folder row layout to typed view references. inflate builds the row from its layout
 * resource and hands it to bind, which finds the frame, thumbnail, title, selection view and label
 * children and stops with an error if any is absent. Callers then reach the children through the
 * public final fields and the row itself through getRoot.
 */
package io.meltelor.media.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.meltelor.media.MediaLayouts;
import io.meltelor.media.ViewIds;
import io.meltelor.media.ui.view.SelectionView;

public final class FolderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  @NonNull
  public final SelectionView selectionView;

  @NonNull
  public final TextView label;

  private FolderItemBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frame,
      @NonNull ImageView thumbnail, @NonNull TextView title,
      @NonNull SelectionView selectionView, @NonNull TextView label) {
    this.rootView = rootView;
    this.frame = frame;
    this.thumbnail = thumbnail;
    this.title = title;
    this.selectionView = selectionView;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout parameters and the view is added by hand below. Inflating
    // with attach set to true would return the parent instead of the row, and bind needs the row.
    View root = inflater.inflate(MediaLayouts.folderItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id in id before the lookup. When a child is missing, the break leaves
    // id holding that child's id, so the message below names the first absent view.
    missingId: {
      id = ViewIds.frame;
      FrameLayout frame = rootView.findViewById(id);
      if (frame == null) {
        break missingId;
      }

      id = ViewIds.folderThumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = ViewIds.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.selectionView;
      SelectionView selectionView = rootView.findViewById(id);
      if (selectionView == null) {
        break missingId;
      }

      id = ViewIds.label;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      // The layout root must itself be a ConstraintLayout; any other root type makes this cast
      // throw ClassCastException.
      return new FolderItemBinding((ConstraintLayout) rootView, frame, thumbnail, title,
          selectionView, label);
    }
    // getResourceName turns the numeric id into its full resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
