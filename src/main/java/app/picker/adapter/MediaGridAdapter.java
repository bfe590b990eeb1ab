/*
 * Drives the media picker grid. An optional camera tile sits at position 0, and the remaining rows
 * map to entries in the media list, shifted by one when showCamera is set. getItemViewType sorts
 * each row into camera (1), image (2), video (3) or audio (4). onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder either binds a MediaItem with the shared previewListener
 * or attaches the camera click listener. media and showCamera are public fields changed from
 * outside.
 */
package app.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import entity.MediaItem;

import global.sud.hellopink.R;

import java.util.ArrayList;

import media.picker.ConfigProvider;
import media.picker.PictureSelectorConfig;

import selector.ClickListenerFactory;
import selector.GridItemListener;

import style.StyleUtils;

import utils.ZipUtils;

import viewholder.AudioVideoHolder;
import viewholder.BaseGridHolder;
import viewholder.CameraHolder;
import viewholder.ImageGridHolder;

public final class MediaGridAdapter extends RecyclerView.Adapter{

    public final PictureSelectorConfig config;
    public ArrayList media;
    public GridItemListener previewListener;
    public boolean showCamera;

    /**
     * The context is not kept. The media list starts empty, so the counts work before any data
     * arrives.
     */
    public MediaGridAdapter(Context context, PictureSelectorConfig config) {
        this.media = new ArrayList();
        this.config = config;
    }

    @Override
    public final int getItemCount() {
        // Example: 5 items with showCamera set give 6 rows, and without it 5 rows.
        return this.showCamera ? (this.media.size() + 1) : this.media.size();
    }

    @Override
    public final int getItemViewType(int position) {
        if (this.showCamera && position == 0) {
            return 1;
        } else {
            // With the camera shown, row 3 reads media index 2.
            String file = ((MediaItem) this.media.get(this.showCamera ? (position - 1) : position)).mimeType;
            if (ZipUtils.isVideo(file)) {
                return 3;
            } else {
                // Anything not classed as video or audio falls back to the image type 2.
                return ZipUtils.isAudio(file) ? 4 : 2;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseGridHolder m = (BaseGridHolder) holder;
        if (getItemViewType(position) != 1) {
            if (this.showCamera) {
                // Turns the row position into a media index. bind receives this shifted index, not
                // the adapter position.
                --position;
            }

            MediaItem media = (MediaItem) this.media.get(position);
            m.bind(media, position);
            // The listener is assigned after bind on every bind, replacing whatever a recycled
            // holder carried.
            m.listener = this.previewListener;
        } else {
            // The camera tile gets a fresh click listener, created with this adapter, on each
            // bind.
            m.itemView.setOnClickListener(new ClickListenerFactory(1, this));
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layoutId) {
        RecyclerView.ViewHolder holder;
        switch (layoutId) {
            case 1: {
                View view = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.ps_item_grid_camera, viewGroup, false);
                BaseGridHolder cameraHolder = new CameraHolder(view);
                TextView cameraText = view.findViewById(R.id.tvCamera);
                // The camera holder takes its config from the ConfigProvider singleton, not from
                // this adapter's config field.
                cameraHolder.config = ConfigProvider.getInstance().getConfig();
                // A hidden-text setting wins over the audio-mode label. Otherwise the layout's
                // default text stays.
                if (StyleUtils.isCameraTextHidden()) {
                    cameraText.setText(null);
                } else if (cameraHolder.config.chooseMode == 3) {
                    // audio-only mode shows the recording label instead of the camera one
                    cameraText.setText(view.getContext().getString(R.string.ps_tape));
                }
                holder = cameraHolder;
                break;
            }
            case 2:
            // Unknown view types fall through to the image holder.
            default:
                holder = new ImageGridHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.ps_item_grid_image, viewGroup, false), this.config);
                break;
            case 3:
                holder = new AudioVideoHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.ps_item_grid_video, viewGroup, false), this.config, 1);
                break;
            case 4:
                holder = new AudioVideoHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.ps_item_grid_audio, viewGroup, false), this.config, 0);
        }

        return holder;
    }

}
