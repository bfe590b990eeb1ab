/*
 * Shows album folders in a RecyclerView. Each row takes a cover image, a name with the item count,
 * and a selection marker from a MediaFolder, and a click on the row goes to a
 * PositionClickListener that carries this adapter, the position and the folder. The folders list
 * and selectionListener are public fields assigned from outside, and the adapter shows no rows
 * until folders is set. Covers load through Glide only when the config has a camera config, while
 * folders whose first MIME type ZipUtils.isAudio accepts get a fixed placeholder.
 */
package app.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;

import entity.MediaFolder;

import global.sud.hellopink.R;

import imageload.BitmapTransform;
import imageload.CombinedTransform;

import java.util.ArrayList;

import media.picker.PictureSelectorConfig;

import selector.AlbumSelectionListener;
import selector.PositionClickListener;

import transform.CornerTransform;
import transform.CropTransform;

import utils.ZipUtils;

public final class AlbumFolderAdapter extends RecyclerView.Adapter{

    public final PictureSelectorConfig config;
    public ArrayList folders;
    public AlbumSelectionListener selectionListener;

    public AlbumFolderAdapter(PictureSelectorConfig config) {
        this.config = config;
    }

    /**
     * Never returns null. When folders is unset it returns a new empty list, and items added to
     * that list are not displayed.
     */
    public final ArrayList getFolders() {
        return folders != null ? folders : new ArrayList();
    }

    @Override
    public final int getItemCount() {
        // No rows while folders is null, which matches getFolders.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AlbumFolderHolder.
        AlbumFolderHolder viewHolder = (AlbumFolderHolder) holder;
        MediaFolder folder = (MediaFolder)folders.get(position);
        String folderName = folder.getFolderName();
        int imageNum = folder.totalCount;
        String imagePath = folder.firstImagePath;
        boolean isSelected = folder.selected;
        ImageView imageCover = viewHolder.cover;
        // INVISIBLE rather than GONE keeps the tag's space, so rows keep one layout whether or not
        // they are selected.
        viewHolder.selectTag.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        // The row is marked selected when the folder id equals the id on config.loaderEngine. With
        // no loaderEngine, no row is marked.
        viewHolder.itemView.setSelected(config.loaderEngine != null && folder.id == config.loaderEngine.id);
        if (ZipUtils.isAudio(folder.firstMimeType)) {
            imageCover.setImageResource(R.drawable.ps_audio_placeholder);
        } else if (config.cameraConfig != null) {
            Context context = viewHolder.itemView.getContext();
            // Skips the image load when AppUtils.isContextAlive rejects the row's context.
            if (AppUtils.isContextAlive(context)) {
                // Loads the first image path as a bitmap sized to 180x180, with no animation,
                // through one CombinedTransform that wraps the crop and corner transforms.
                Glide.with(context)
                        .asBitmap()
                        .load(imagePath)
                        .override(180, 180)
                        .dontAnimate()
                        .transform(new CombinedTransform(new BitmapTransform[]{new CropTransform(), new CornerTransform()}), true)
                        .into(imageCover);
            }
        }
        Context context1 = viewHolder.itemView.getContext();
        // Fills the ps_camera_roll_num string with the folder name and its totalCount, for example
        // a name of "Camera" and a count of 12.
        viewHolder.folderName.setText(context1.getString(R.string.ps_camera_roll_num, folderName, imageNum));
        // A new listener is built on every bind, so it always holds this row's current position
        // and folder.
        viewHolder.itemView.setOnClickListener(new PositionClickListener(this, position, folder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int layoutId = R.layout.ps_album_folder_item;
        viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        AlbumFolderHolder holder = new AlbumFolderHolder(view);

        // The three views are looked up once here and cached on the holder for every later bind.
        holder.cover = view.findViewById(R.id.first_image);
        holder.folderName = view.findViewById(R.id.tv_folder_name);
        holder.selectTag = view.findViewById(R.id.tv_select_tag);

        return holder;
    }
}
