/*
 * Holds typed references to a bottom panel inside a ConstraintLayout root: two image buttons, a
 * Group, two RecyclerViews and a SeekBar. bind resolves each view under the root in order and
 * throws with the first missing id's resource name. It casts the root for both rootView and
 * contentLayout. The alias getters return those same fields under the editor's names.
 */
package io.meltelor.image.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import io.meltelor.image.ViewIds;

public final class BottomListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final Group controlGroup;

  /**
   * Same object as the root; bind casts it rather than finding it.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RecyclerView firstList;

  @NonNull
  public final RecyclerView secondList;

  @NonNull
  public final SeekBar progressBar;

  private BottomListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView leftImage,
      @NonNull ImageView rightImage, @NonNull Group controlGroup,
      @NonNull ConstraintLayout contentLayout, @NonNull RecyclerView firstList,
      @NonNull RecyclerView secondList, @NonNull SeekBar progressBar) {
    this.rootView = rootView;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.controlGroup = controlGroup;
    this.contentLayout = contentLayout;
    this.firstList = firstList;
    this.secondList = secondList;
    this.progressBar = progressBar;
  }

  // The names the editor's fragment and presenter use for these views.
  @NonNull public ImageView getBtnCancel() { return leftImage; }
  /**
   * getBtnCancel and getBtnDone map to the left and right images. getGroupAdjustControls returns
   * the Group whose referenced views ConstraintLayout shows or hides together.
   */
  @NonNull public ImageView getBtnDone() { return rightImage; }
  @NonNull public Group getGroupAdjustControls() { return controlGroup; }
  @NonNull public RecyclerView getRvFilters() { return firstList; }
  @NonNull public RecyclerView getRvFilterPacks() { return secondList; }
  @NonNull public SeekBar getSbIntensity() { return progressBar; }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.leftImage;
      ImageView leftImage = rootView.findViewById(id);
      if (leftImage == null) {
        break missingId;
      }

      // The right image shares ViewIds.endView with the title views of the scroll panels.
      id = ViewIds.endView;
      ImageView rightImage = rootView.findViewById(id);
      if (rightImage == null) {
        break missingId;
      }

      id = ViewIds.listControlGroup;
      Group controlGroup = rootView.findViewById(id);
      if (controlGroup == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, but only after both
      // images and the group were found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ViewIds.firstList;
      RecyclerView firstList = rootView.findViewById(id);
      if (firstList == null) {
        break missingId;
      }

      id = ViewIds.secondList;
      RecyclerView secondList = rootView.findViewById(id);
      if (secondList == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      SeekBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new BottomListBinding((ConstraintLayout) rootView, leftImage, rightImage, controlGroup,
          contentLayout, firstList, secondList, progressBar);
    }
    // Only a break reaches this line, so id is the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
