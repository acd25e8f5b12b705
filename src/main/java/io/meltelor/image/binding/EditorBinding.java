/*
 * Binds the editor screen. It resolves the top-level views of a ConstraintLayout root and passes
 * four included panels to AdjustPanelBinding, FilterPanelBinding, ToolsPanelBinding and
 * BottomListBinding, and a loading footer to LoadingBinding.bind. Lookups run in a fixed order.
 * The first view missing at this level ends the labeled block, and the method throws with its
 * resource name. A failure inside a nested bind propagates that binding's own exception unchanged.
 * The resulting holder exposes each view or child binding as a final field and through alias
 * getters, several of which share one field.
 */
package io.meltelor.image.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.syvania.ads.view.BannerView;
import com.syvania.core.loading.LoadingBinding;

import io.meltelor.image.ViewIds;
import io.meltelor.image.core.crop.view.ModificationControlsView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public final class EditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final TextView titleText;

  /**
   * Holds a child binding, not a view; its getRoot gives the included panel's ScrollView.
   */
  @NonNull
  public final AdjustPanelBinding adjustPanel;

  /**
   * Holds a FilterPanelBinding, which getControlsDetails returns.
   */
  @NonNull
  public final FilterPanelBinding cropPanel;

  @NonNull
  public final ToolsPanelBinding toolsPanel;

  @NonNull
  public final ModificationControlsView controlsView;

  /**
   * Both getControlsPreset and getLayoutIntensity return this, so both callers share one
   * BottomListBinding.
   */
  @NonNull
  public final BottomListBinding listPanel;

  @NonNull
  public final Group controlGroup;

  @NonNull
  public final GPUImageView filterView;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView statusText;

  /**
   * The binding of the included loading layout, found by ViewIds.loadingView and returned by
   * getViewProgress.
   */
  @NonNull
  public final LoadingBinding footerBinding;

  private EditorBinding(@NonNull ConstraintLayout rootView, @NonNull BannerView bannerView,
      @NonNull Barrier barrier, @NonNull ImageView leftImage, @NonNull ImageView rightImage,
      @NonNull TextView titleText, @NonNull AdjustPanelBinding adjustPanel,
      @NonNull FilterPanelBinding cropPanel, @NonNull ToolsPanelBinding toolsPanel,
      @NonNull ModificationControlsView controlsView, @NonNull BottomListBinding listPanel,
      @NonNull Group controlGroup, @NonNull GPUImageView filterView,
      @NonNull ImageView previewImage, @NonNull ImageView backImage, @NonNull RecyclerView itemList,
      @NonNull Toolbar toolbar, @NonNull TextView statusText, @NonNull LoadingBinding footerBinding) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.barrier = barrier;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.titleText = titleText;
    this.adjustPanel = adjustPanel;
    this.cropPanel = cropPanel;
    this.toolsPanel = toolsPanel;
    this.controlsView = controlsView;
    this.listPanel = listPanel;
    this.controlGroup = controlGroup;
    this.filterView = filterView;
    this.previewImage = previewImage;
    this.backImage = backImage;
    this.itemList = itemList;
    this.toolbar = toolbar;
    this.statusText = statusText;
    this.footerBinding = footerBinding;
  }

  // The names the editor's fragment and presenter use for these views.
  @NonNull public GPUImageView getIvGpu() { return filterView; }
  @NonNull public ImageView getIvOriginal() { return previewImage; }
  @NonNull public RecyclerView getRvActions() { return itemList; }
  @NonNull public LoadingBinding getViewProgress() { return footerBinding; }
  @NonNull public ModificationControlsView getControlsModification() { return controlsView; }
  @NonNull public BottomListBinding getControlsPreset() { return listPanel; }
  @NonNull public BottomListBinding getLayoutIntensity() { return listPanel; }
  @NonNull public ToolsPanelBinding getControlsLights() { return toolsPanel; }
  @NonNull public AdjustPanelBinding getControlsColors() { return adjustPanel; }
  @NonNull public FilterPanelBinding getControlsDetails() { return cropPanel; }
  /**
   * The premium group, button and view map to controlGroup, statusText and backImage.
   */
  @NonNull public Group getGroupGoPremium() { return controlGroup; }
  @NonNull public TextView getBtnGoPremium() { return statusText; }
  @NonNull public ImageView getViewGoPremium() { return backImage; }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Requires a ConstraintLayout root. The cast happens only in the final constructor call after
   * every lookup, so a wrong root type is reported last.
   */
  @NonNull
  public static EditorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.bannerView;
      BannerView bannerView = rootView.findViewById(id);
      if (bannerView == null) {
        break missingId;
      }

      id = ViewIds.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = ViewIds.leftImage;
      ImageView leftImage = rootView.findViewById(id);
      if (leftImage == null) {
        break missingId;
      }

      id = ViewIds.endView;
      ImageView rightImage = rootView.findViewById(id);
      if (rightImage == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.adjustPanel;
      View adjustPanel = rootView.findViewById(id);
      if (adjustPanel == null) {
        break missingId;
      }
      // Each panel is bound as soon as it is found. A view missing inside it therefore throws,
      // with the inner binding's message, before any later top-level view is checked.
      AdjustPanelBinding adjustPanelBinding = AdjustPanelBinding.bind(adjustPanel);

      id = ViewIds.cropPanel;
      View cropPanel = rootView.findViewById(id);
      if (cropPanel == null) {
        break missingId;
      }
      FilterPanelBinding cropPanelBinding = FilterPanelBinding.bind(cropPanel);

      id = ViewIds.toolsPanel;
      View toolsPanel = rootView.findViewById(id);
      if (toolsPanel == null) {
        break missingId;
      }
      ToolsPanelBinding toolsPanelBinding = ToolsPanelBinding.bind(toolsPanel);

      // Looked up directly as a custom view rather than through a child binding.
      id = ViewIds.controlsView;
      ModificationControlsView controlsView = rootView.findViewById(id);
      if (controlsView == null) {
        break missingId;
      }

      id = ViewIds.listPanel;
      View listPanel = rootView.findViewById(id);
      if (listPanel == null) {
        break missingId;
      }
      BottomListBinding listPanelBinding = BottomListBinding.bind(listPanel);

      id = ViewIds.controlGroup;
      Group controlGroup = rootView.findViewById(id);
      if (controlGroup == null) {
        break missingId;
      }

      id = ViewIds.filterView;
      GPUImageView filterView = rootView.findViewById(id);
      if (filterView == null) {
        break missingId;
      }

      id = ViewIds.previewImage;
      ImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      id = ViewIds.backImage;
      ImageView backImage = rootView.findViewById(id);
      if (backImage == null) {
        break missingId;
      }

      id = ViewIds.itemList;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.statusText;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      id = ViewIds.loadingView;
      View footerBinding = rootView.findViewById(id);
      if (footerBinding == null) {
        break missingId;
      }
      // Nothing here catches exceptions, so any exception from the footer's bind leaves this
      // method as it is.
      LoadingBinding footerBindingBinding = LoadingBinding.bind(footerBinding);

      // Passes the child bindings rather than the panel views, so callers reach panel widgets
      // through adjustPanel, cropPanel, toolsPanel and listPanel.
      return new EditorBinding((ConstraintLayout) rootView, bannerView, barrier, leftImage,
          rightImage, titleText, adjustPanelBinding, cropPanelBinding, toolsPanelBinding,
          controlsView, listPanelBinding, controlGroup, filterView, previewImage, backImage,
          itemList, toolbar, statusText, footerBindingBinding);
    }
    // id holds the top-level id that failed. A nested failure never reaches this line because its
    // bind throws first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
