/*
 * Shows import previews with one invisible spacer row at each end. setItems stores the list and
 * redraws it. Each bind subtracts one from the adapter position to find the list index, then shows
 * an image through the crop view or a video thumbnail through Glide. Taps on the crop view go to
 * the registered listener along with the adapter position.
 */
package io.meltelor.media.picker.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvania.core.ui.view.MotionPercentLayout;

import io.meltelor.media.Analytics;
import io.meltelor.media.MediaLayouts;
import io.meltelor.media.ViewIds;
import io.meltelor.media.model.ImportModificationParams;
import io.meltelor.media.ui.view.CropViewExt;

import java.io.File;
import java.util.List;

public class ImportPreviewAdapter extends RecyclerView.Adapter<ImportPreviewAdapter.PreviewViewHolder> {

    private List<ImportModificationParams> items;
    private OnItemClickListener listener;

    /**
     * Reads the list directly, without the spacer offset used in bind. It returns null when no
     * list is set or when position is past the end.
     */
    public ImportModificationParams getItem(int position) {
        return items != null && position < items.size()
                ? items.get(position)
                : null;
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are logged but ignored, so every partial update does a full rebind.
        Analytics.EventTracker.debug("onBindViewHolder with payload %s", holder.itemView);
        holder.bind();
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(MediaLayouts.previewItem, parent, false);
        Analytics.EventTracker.debug("Create adapter ViewHolder %s", view);
        return new PreviewViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull PreviewViewHolder holder) {
        super.onViewRecycled(holder);
        Analytics.EventTracker.debug("Recycled adapter ViewHolder %s", holder.itemView);
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the leading and trailing spacers. With three items the count is
        // five: positions 1 to 3 show items 0 to 2, and positions 0 and 4 are spacers. An unset
        // list gives zero rows, not two.
        return items == null
                ? 0
                : items.size() + 2; // we add 2 items here because of offset for paddings
    }

    public void setItems(List<ImportModificationParams> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Set the listener to use for item click events
     *
     * @param listener {@link OnItemClickListener}
     */
    public void setOnItemClickListener(@NonNull OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView placeholder;

        private CropViewExt cropView;
        private ImageView videoIcon;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            placeholder = itemView.findViewById(ViewIds.placeholder);
            cropView = itemView.findViewById(ViewIds.cropView);
            videoIcon = itemView.findViewById(ViewIds.videoIcon);
            // The crop view is the click target, so a tap on it reports this holder's position.
            cropView.setOnClickListener(this);
            cropView.setBlockTouches(true);
        }

        public void bind() {
            int index = getAdapterPosition();
            // Spacers stay in the layout at 30 percent width but are hidden, so they take up room
            // without drawing anything. itemView must be a MotionPercentLayout, or the cast
            // throws.
            if (index == 0 || index == (getItemCount() - 1)) {
                itemView.setVisibility(View.INVISIBLE);
                ((MotionPercentLayout) itemView).setWidthPercent(30);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            ((MotionPercentLayout) itemView).setWidthPercent(90);
            ImportModificationParams item = items.get(index - 1); // we subtract 1 here because of offset for paddings
            if (item.getMediaFile().isImage()) {
                try {
                    videoIcon.setVisibility(View.GONE);
                    placeholder.setVisibility(View.GONE);
                    // A non-null input path means this recycled holder already showed an image, so
                    // the crop view is reset before the new one is loaded.
                    if (cropView.getCropImageView().getImageInputPath() != null) {
                        cropView.resetCropImageView();
                    }
                    cropView.getOverlayView().setVisibility(View.GONE);
                    cropView.getOverlayView().setPadding(0, 0, 0, 0);
                    cropView.getCropImageView().setPadding(0, 0, 0, 0);
                    cropView.getCropImageView().setRotateEnabled(false);
                    cropView.getCropImageView().setScaleEnabled(false);
                    // The data path is the first URI and the internal storage path the second.
                    // Rotation, scaling and padding are turned off above.
                    cropView.getCropImageView().setImageUri(
                            Uri.fromFile(new File(item.getMediaFile().getDataPath())),
                            Uri.fromFile(new File(item.getMediaFile().getInternalStoragePath()))
                    );
                } catch (Exception e) {
                    // Any failure while setting up the image is only printed; the binding has no
                    // fallback to the placeholder.
                    e.printStackTrace();
                }
            } else {
                // Any media file that is not an image is treated as a video: the icon and
                // placeholder are shown, and Glide loads a frame from the data path into the
                // placeholder.
                videoIcon.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.VISIBLE);
                Glide.with(placeholder)
                        .load(item.getMediaFile().getDataPath())
                        .into(placeholder);
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position passed on counts the leading spacer, so the first real item reports
                // 1.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

}
