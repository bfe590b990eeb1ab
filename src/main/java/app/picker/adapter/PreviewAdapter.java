/*
 * Backs the media preview list. Each LocalMedia item gets an image, video or audio preview holder
 * built by BasePreviewHolder.generate. Every bound holder is remembered by position, so callers
 * can fetch it with getHolder or release all of them with releaseAll. items and previewCallback
 * are set from outside, and the constructor's config is not stored. Attach and detach events reach
 * the holder after the base adapter has handled them.
 */
package app.picker.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import global.sud.hellopink.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import media.picker.PictureSelectorConfig;


public final class PreviewAdapter extends RecyclerView.Adapter {

    public List items;
    public BasePreviewHolder.OnPreviewEventListener previewCallback;
    /**
     * Maps each position to the last holder bound there. Entries are never removed, so a recycled
     * holder can stay mapped under older positions too, and releaseAll can reach the same holder
     * more than once.
     */
    public final LinkedHashMap holders = new LinkedHashMap();

    public PreviewAdapter(PictureSelectorConfig config) {}

    /**
     * Only non-null holders are released, and the map is left as it is afterwards.
     */
    public final void releaseAll() {
        for (Integer key : (Set<Integer>) this.holders.keySet()) {
            BasePreviewHolder holder = (BasePreviewHolder)this.holders.get(key);
            if (holder != null) {
                holder.release();
            }
        }

    }

    /**
     * Returns null for a position that was never bound.
     */
    public final BasePreviewHolder getHolder(int position) {
        return (BasePreviewHolder)this.holders.get(position);
    }

    @Override
    public final int getItemCount() {
        List list = this.items;
        // Zero rows while items is null.
        return list != null ? list.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        String file = ((LocalMedia)this.items.get(position)).getMimeType();
        if (PictureMimeType.isHasVideo(file)) {
            return 2;
        } else {
            // The video check runs first. Audio gives 3, and every other MIME type previews as an
            // image with type 1.
            return PictureMimeType.isHasAudio(file) ? 3 : 1;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BasePreviewHolder m = (BasePreviewHolder) holder;
        // The listener is set before bindData, so the holder already has it while binding.
        m.setOnPreviewEventListener(this.previewCallback);
        LocalMedia item = position > this.items.size() ? null : (LocalMedia) this.items.get(position);
        // Registered before binding, so getHolder returns this holder even while bindData is
        // running.
        this.holders.put(position, m);
        m.bindData(item, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        ViewGroup p = viewGroup;
        int i = viewType;
        if (i == 2) {
            int layoutId = R.layout.ps_preview_video;
            p.getContext();
            // The view type is passed along with the layout, so the generated holder's kind
            // matches the inflated view.
            holder = BasePreviewHolder.generate(p, i, layoutId);
        } else if (i == 3) {
            int layoutId = R.layout.ps_preview_audio;
            p.getContext();
            holder = BasePreviewHolder.generate(p, i, layoutId);
        } else {
            int layoutId = R.layout.ps_preview_image;
            p.getContext();
            holder = BasePreviewHolder.generate(p, i, layoutId);
        }
        return holder;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        BasePreviewHolder m = (BasePreviewHolder) holder;
        // The base adapter sees the attach first; the holder's own attach handling runs after it.
        super.onViewAttachedToWindow(m);
        m.onViewAttachedToWindow();
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        BasePreviewHolder m = (BasePreviewHolder) holder;
        // The detach goes to the base adapter first, then to the holder.
        super.onViewDetachedFromWindow(m);
        m.onViewDetachedFromWindow();
    }

}
