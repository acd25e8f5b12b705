/*
 * Displays a mixed list of folder rows and media tiles and keeps a multi-selection of media files.
 * onBindViewHolder tags each row with its item so click handlers can recover it from the clicked
 * child. Folder clicks go to the group listener; media clicks add or remove the file in
 * selectedFiles, up to maxSelection. Each tile's SelectionView gets the file's index in
 * selectedFiles, so a change in selection notifies every selected row to redraw. Binding reuses
 * the Context captured in onCreateViewHolder.
 */
package io.meltelor.media.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvania.core.extensions.ViewExtensionsKt;

import io.meltelor.media.StringIds;
import io.meltelor.media.ViewIds;
import io.meltelor.media.binding.ImageItemBinding;
import io.meltelor.media.binding.FolderItemBinding;
import io.meltelor.media.model.MediaFile;
import io.meltelor.media.model.MediaFolder;
import io.meltelor.media.model.MediaItem;
import io.meltelor.media.ui.view.SelectionView;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Upper bound on selected files; it stays 9 unless setMaxSelection changes it.
     */
    private int maxSelection = 9;
    private Context context;

    private OnGroupClickListener groupListener;
    private OnSelectionChangeListener selectionListener;

    /**
     * Kept in tap order; a file's index here is the value its SelectionView receives.
     */
    private ArrayList<MediaFile> selectedFiles = new ArrayList<>();
    private List<MediaItem> items = new ArrayList<>();

    @Nullable
    private MediaItem getItem(int position) {
        return position < 0 || items == null || position >= items.size() ? null : items.get(position);
    }

    private void onGroupClicked(View view) {
        // The item comes from the tag on the view returned by getParentView, which must be the row
        // that onBindViewHolder tagged.
        MediaItem group = (MediaItem) ViewExtensionsKt.getParentView(view).getTag();
        if (group == null) return;
        if (group instanceof MediaFolder) {
            MediaFolder folder = (MediaFolder) group;
            if (groupListener != null) groupListener.onGroupClick(folder);
        }
    }

    private void onMediaClicked(View view) {
        MediaFile item = (MediaFile) ViewExtensionsKt.getParentView(view).getTag();
        // After removal the file is no longer in selectedFiles, so refreshSelectedItems will not
        // touch its row. Its SelectionView is updated directly instead, with indexOf now returning
        // -1.
        if (selectedFiles.contains(item)) {
            selectedFiles.remove(item);
            SelectionView selectionView = (SelectionView) ViewExtensionsKt.findViewByIdInParent(view, ViewIds.selectionView);
            selectionView.setSelection(selectedFiles.indexOf(item));
        } else {
            // The limit is checked only when adding. At the limit the tap is refused and the
            // listener is told, with no selection-change callback and no refresh.
            if (selectedFiles.size() == maxSelection) {
                if (selectionListener != null) selectionListener.onMaxSelectionExceeded(maxSelection);
                return;
            }
            selectedFiles.add(item);
        }
        if (selectionListener != null) selectionListener.onSelectionChanged(selectedFiles);
        refreshSelectedItems();
    }

    private void refreshSelectedItems() {
        // Each remaining selected row is rebound because a removal shifts the indexes after it.
        // Select A, B and C, then remove A, and B moves to index 0 and C to 1.
        for (MediaItem selectedFile : selectedFiles)
            notifyItemChanged(items.indexOf(selectedFile));
    }

    public ArrayList<MediaFile> getSelectedFiles() {
        // The clone is a new list holding the same MediaFile objects, so callers can change it
        // without altering the adapter's selection.
        return (ArrayList<MediaFile>) selectedFiles.clone();
    }

    public boolean isHeaderAt(int position) {
        // position must be inside items; unlike getItem, this method does not check bounds.
        return items.get(position).getType() == MediaItem.MEDIA_FOLDER;
    }

    @Override
    public int getItemCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderAt(position)) {
            return MediaItem.MEDIA_FOLDER;
        } else {
            return MediaItem.MEDIA_FILE;
        }
    }

    public void clearSelection() {
        // Row positions are gathered while selectedFiles still lists them. After clear, those rows
        // are notified so they rebind with indexOf returning -1.
        ArrayList<Integer> updates = new ArrayList<>();
        for (MediaItem selectedFile : selectedFiles)
            updates.add(items.indexOf(selectedFile));
        selectedFiles.clear();
        for (Integer update : updates)
            notifyItemChanged(update);
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, videoIcon;
        public SelectionView selectionView;

        MediaViewHolder(ImageItemBinding binding) {
            super(binding.getRoot());
            thumbnail = binding.thumbnail;
            videoIcon = binding.icon;
            selectionView = binding.selectionView;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView title, count;
        public SelectionView selectionView;
        public ImageView thumbnail;

        HeaderViewHolder(FolderItemBinding binding) {
            super(binding.getRoot());
            selectionView = binding.selectionView;
            // The folder title goes into the label view and the count text goes into the view
            // bound as title.
            title = binding.label;
            count = binding.title;
            thumbnail = binding.thumbnail;
            container = binding.frame;
        }
    }

    public void setItems(List<MediaItem> items) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setItems is called again.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setGroupClickListener(OnGroupClickListener groupListener) {
        this.groupListener = groupListener;
    }

    public void setSelectionListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MediaItem item = getItem(position);
        if (item == null) return;
        viewHolder.itemView.setTag(item);
        switch (item.getType()) {
            case MediaItem.MEDIA_FOLDER: {
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                MediaFolder group = (MediaFolder) item;
                holder.title.setText(group.getTitle());
                // The folder count both picks the plural form and fills in the number. For
                // example, a count of 1 selects the singular entry and prints 1.
                holder.count.setText(context.getResources().getQuantityString(StringIds.mediaCount, group.getCount(), group.getCount()));
                holder.count.setOnClickListener(this::onGroupClicked);
                holder.thumbnail.setOnClickListener(this::onGroupClicked);
                break;
            }
            case MediaItem.MEDIA_FILE: {
                MediaViewHolder holder = (MediaViewHolder) viewHolder;
                MediaFile media = (MediaFile) item;
                // A media type other than image or video leaves the icon's visibility as this
                // holder's previous bind set it.
                switch (media.getMediaType()) {
                    case "image":
                        holder.videoIcon.setVisibility(View.GONE);
                        break;
                    case "video":
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        break;
                }
                holder.selectionView.setSelection(selectedFiles.indexOf(media));
                holder.selectionView.setOnClickListener(this::onMediaClicked);
                holder.thumbnail.setOnClickListener(this::onMediaClicked);
                Glide.with(context)
                        .load(media.getDataPath())
                        .into(holder.thumbnail);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Binding reads this Context for resources and Glide, so it relies on at least one holder
        // having been created first.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case MediaItem.MEDIA_FOLDER:
                return new HeaderViewHolder(FolderItemBinding.inflate(inflater, parent, false));
            default:
                return new MediaViewHolder(ImageItemBinding.inflate(inflater, parent, false));
        }
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(@NonNull List<MediaFile> selectedFiles);

        void onMaxSelectionExceeded(int maxSelection);
    }

    public interface OnGroupClickListener {
        void onGroupClick(@NonNull MediaFolder folder);
    }

}
