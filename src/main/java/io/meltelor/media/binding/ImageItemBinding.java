/*
 * Ties a square media tile layout to typed view references. inflate builds the tile from its
 * layout resource and passes it to bind, which finds the thumbnail container, icon, thumbnail and
 * selection view children. The root also serves as the container field, so getRoot and container
 * return the same SquareConstraintLayout. A missing child stops binding with a
 * NullPointerException that names that child.
 */
package io.meltelor.media.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syvania.core.ui.view.SquareConstraintLayout;

import io.meltelor.media.MediaLayouts;
import io.meltelor.media.ViewIds;
import io.meltelor.media.ui.view.SelectionView;

public final class ImageItemBinding implements ViewBinding {
  @NonNull
  private final SquareConstraintLayout rootView;

  @NonNull
  public final SquareConstraintLayout container;

  @NonNull
  public final RelativeLayout thumbnailContainer;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final SelectionView selectionView;

  private ImageItemBinding(@NonNull SquareConstraintLayout rootView,
      @NonNull SquareConstraintLayout container, @NonNull RelativeLayout thumbnailContainer,
      @NonNull ImageView icon, @NonNull ImageView thumbnail,
      @NonNull SelectionView selectionView) {
    this.rootView = rootView;
    this.container = container;
    this.thumbnailContainer = thumbnailContainer;
    this.icon = icon;
    this.thumbnail = thumbnail;
    this.selectionView = selectionView;
  }

  @Override
  @NonNull
  public SquareConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens separately, so bind
    // always receives the inflated tile and never the parent that an attaching inflate would
    // return.
    View root = inflater.inflate(MediaLayouts.imageItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The container needs no lookup because it is the root. If the layout root is not a
      // SquareConstraintLayout, this cast throws ClassCastException before any child is searched.
      SquareConstraintLayout container = (SquareConstraintLayout) rootView;
      id = ViewIds.thumbnailContainer;
      RelativeLayout thumbnailContainer = rootView.findViewById(id);
      if (thumbnailContainer == null) {
        break missingId;
      }

      // The icon field is filled from the videoIcon id.
      id = ViewIds.videoIcon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = ViewIds.selectionView;
      SelectionView selectionView = rootView.findViewById(id);
      if (selectionView == null) {
        break missingId;
      }

      return new ImageItemBinding((SquareConstraintLayout) rootView, container, thumbnailContainer,
          icon, thumbnail, selectionView);
    }
    // id still holds the id of the first child that was not found, because every lookup assigns it
    // before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
