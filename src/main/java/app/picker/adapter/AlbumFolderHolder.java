/*
 * Row view holder for album folders. Its cover, name and select-tag views are filled in by the
 * adapter after construction, not by this class.
 */
package app.picker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AlbumFolderHolder extends RecyclerView.ViewHolder{

    public ImageView cover;
    public TextView folderName;
    public TextView selectTag;

    public AlbumFolderHolder(View itemView) {
        super(itemView);
    }
}
