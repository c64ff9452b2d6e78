/*
 * Feeds a list of Thumbnail objects to an Android list or grid view, one row per entry, showing
 * each thumbnail's bitmap in the row's image view. Rows are recycled: the view holder is created
 * once per inflated view and kept in the view's tag, so later calls only rebind the image.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import app.model.AlbumArtViewHolder;
import app.model.Thumbnail;
import power.amp.musicplayer.pi.audioplayer.R;

public class ArtistImageAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList items;
    Context context;
    public ArtistImageAdapter(Context context, ArrayList items)
    {
        this.items=items;
        this.context=context;
        this.inflater= LayoutInflater.from(context);
    }
    @Override
    public int getCount() {

        // A null list counts as empty, so the view asks for no rows.
        if(items==null)
            return 0;

        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {

        // A position inside the list is its own id, e.g. 3 in a five-item list gives 3; any
        // position outside the list gives -1.
        if(i>=0 && i <items.size()) {
            return i;
        }
        else
        {
            return -1;
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AlbumArtViewHolder holder;
        // A new row is inflated, and its holder stored in the tag, only when no recycled view is
        // offered; a recycled view already carries its holder.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_artist_image, null);
            holder = new AlbumArtViewHolder();
            holder.artView = (ImageView)convertView.findViewById(R.id.circle_img1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (AlbumArtViewHolder)convertView.getTag();
        }
        // The list is untyped, so each entry is cast here and must be a Thumbnail.
        Thumbnail thumbnail = (Thumbnail) items.get(position);
        try {
            holder.artBitmap = thumbnail.getBitmap();
            holder.imageUrl = thumbnail.getImageUrl();
            holder.artView.setImageBitmap(thumbnail.getBitmap());
        } catch (Exception e) {
        }
        return convertView;
    }
}
