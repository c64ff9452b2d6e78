/*
 * Binds a list of MediaItem objects to rows that each show one cover image, reusing inflated rows
 * through a SongItemViewHolder stored as the row's tag. getView copies the item's release id,
 * cover bitmap and image URLs into the holder so the row carries them, then shows the cover.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.model.MediaItem;
import app.model.SongItemViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;

public class AlbumArtAdapter extends BaseAdapter {

    ArrayList items;
    Context context;
    LayoutInflater inflater;

    public AlbumArtAdapter(Context context, ArrayList list) {
        items = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (items == null) return 0;
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        // The id is the position itself when it is in range, else -1; with 3 items, position 2
        // gives 2 and position 3 gives -1.
        if (position >= 0 && position < items.size()) {
            return position;
        } else return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        SongItemViewHolder holder;
        if (vi == null) {
            vi = inflater.inflate(R.layout.list_item_album_art, null);
            holder = new SongItemViewHolder();
            holder.artView = vi.findViewById(R.id.circle_img1);
            vi.setTag(holder);
        } else holder = (SongItemViewHolder) vi.getTag();

        // The cast sits outside the try, so an element that is not a MediaItem throws out of
        // getView.
        MediaItem mi = (MediaItem) items.get(position);

        // Any failure while filling the holder is swallowed, and the row keeps whatever the holder
        // and image view held before.
        try {
            holder.releaseId = mi.getReleaseId();
            holder.artBitmap = mi.getCover();
            holder.smallUrl = mi.getSmallUrl();
            holder.largeUrl = mi.getLargeUrl();
            holder.xxlUrl = mi.getXxlUrl();
            holder.imageUrl = mi.getImageUrl();
            holder.artView.setImageBitmap(mi.getCover());
        }
        catch(Exception ignored) {}

        return vi;
    }
}
