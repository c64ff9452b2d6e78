/*
 * Binds album-artist groups to list rows, inflating one of four layouts by viewType and filling a
 * title, two info lines and a 1-based number as DisplaySettings directs for that type. Inflated
 * rows are reused through a SongViewHolder kept as the tag of the row, its image and its menu
 * button. When the context is the multi-select album-artist activity, that activity decides each
 * row's highlight and check box by artist name. With showImages set, every bind starts an
 * ImageLoadTask that looks up the artist image and posts the result through the handler field, and
 * the result is applied only if the holder still names that artist.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Locale;

import app.model.Genre;
import app.model.DisplaySettings;
import app.model.SongViewHolder;
import app.task.ArtworkUpdate;
import app.task.ImageLoadTask;
import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityMultiSelectAlbumArtists;

/**
 * Adapter for album-artist rows. Each element of albums must be a Genre (album-artist group), and viewType picks
 * both the row layout and which settings apply to it.
 */
public class AlbumArtistAdapter2 extends BaseAdapter {

    ArrayList albums;
    Context context;
    LayoutInflater inflater;
    /**
     * Values 1 to 4 pick their own layout and visibility rules; any other value inflates layout 2
     * and skips the per-type visibility block, while 4 and 5 also allow the "n. " title prefix.
     */
    int viewType;
    /**
     * Replaced on every bind that loads an image; the posted callback reads this field when it
     * runs, so it uses the latest Handler, not necessarily the one made for its own bind.
     */
    Handler handler ;
    /**
     * Read on every bind, so changed settings take effect the next time a row is bound.
     */
    DisplaySettings settings;
    boolean showImages;
    boolean showExtraSpacing;

    public AlbumArtistAdapter2(Context context, ArrayList albums, int viewType, DisplaySettings settings, boolean showImages, boolean showExtraSpacing) {
        this.albums = albums;
        this.context = context;
        this.viewType = viewType;
        this.settings = settings;
        this.showImages = showImages;
        this.showExtraSpacing = showExtraSpacing;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        if (albums == null) return 0;
        return albums.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        if (position >= 0 && position < albums.size()) {
            // The id comes from the Genre at that position, and out-of-range positions give -1.
            return ((Genre) albums.get(position)).getId();
        } else return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        SongViewHolder holder;
        // Only a fresh row is inflated; a recycled row keeps its first layout, so viewType must
        // not change while rows built for another type are still being reused.
        if (vi == null) {
            if (viewType == 1) vi = inflater.inflate(R.layout.list_item_album_artist_1, null);
            else if (viewType == 2) vi = inflater.inflate(R.layout.list_item_album_artist_2, null);
            else if (viewType == 3) vi = inflater.inflate(R.layout.list_item_album_artist_3, null);
            else if (viewType == 4) vi = inflater.inflate(R.layout.list_item_album_artist_4, null);
            else vi = inflater.inflate(R.layout.list_item_album_artist_2, null);
            holder = new SongViewHolder();
            holder.text1 = vi.findViewById(R.id.txt1);
            holder.text2 = vi.findViewById(R.id.txt2);
            holder.text3 = vi.findViewById(R.id.txt3);
            holder.text4 = vi.findViewById(R.id.txt4);
            holder.text5 = vi.findViewById(R.id.txt5);
            holder.circleImage = vi.findViewById(R.id.circle_img1);
            holder.root = vi.findViewById(R.id.root);
            holder.selector = vi.findViewById(R.id.selector);
            holder.menuButton = vi.findViewById(R.id.menu_button);
            holder.extraSpacingRight = vi.findViewById(R.id.extra_spacing_right);
            holder.checkBox = vi.findViewById(R.id.check_box_img);
            // The holder is also tagged on the image and menu button, so code given only one of
            // those views can reach the row's data.
            holder.circleImage.setTag(holder);
            holder.menuButton.setTag(holder);
            vi.setTag(holder);
        } else holder = (SongViewHolder) vi.getTag();

        // The cast is outside the try blocks, so an element that is not a Genre throws out
        // of getView.
        Genre albumArtist = (Genre) albums.get(position);

        try {
            holder.name = albumArtist.getName();
            holder.id = albumArtist.getId();
            String info1;
            String info2;
            // A count of exactly 1 uses the singular string; otherwise the count is formatted into
            // the plural pattern, so 12 tracks fills this_many_tracks with 12, and 0 also takes
            // the plural form.
            if (albumArtist.getTrackCount() == 1)
                info1 = context.getString(R.string.one_track);
            else
                info1 = String.format(Locale.getDefault(),
                        context.getString(R.string.this_many_tracks),
                        albumArtist.getTrackCount());

            if (albumArtist.getAlbumCount() == 1)
                info2 = context.getString(R.string.one_album);
            else
                info2 = String.format(Locale.getDefault(),
                        context.getString(R.string.this_many_albums),
                        albumArtist.getAlbumCount());


            String name = albumArtist.getName();
            String summary = "";
            String extra = "";
            // An unrecognised line-2 key falls back to tracks and albums, for example "12 tracks •
            // 3 albums".
            if(settings.getLine2Field(viewType).equals("tracks_albums"))
                summary = info1 + " • " + info2;
            else if(settings.getLine2Field(viewType).equals("tracks_albums_duration"))
                summary = info1 + " • " + info2 + " • " + albumArtist.getFormattedDuration();
            else if(settings.getLine2Field(viewType).equals("duration"))
                summary = albumArtist.getFormattedDuration();
            else if(settings.getLine2Field(viewType).equals("genre"))
                summary = albumArtist.getFirstGenre();
            else if(settings.getLine2Field(viewType).equals("genre_duration"))
                summary = albumArtist.getFirstGenre() + " • " + albumArtist.getFormattedDuration();
            else
                summary = info1 + " • " + info2;

            if(settings.getLine3Field(viewType).equals("genre"))
                extra = albumArtist.getFirstGenre();
            else if(settings.getLine3Field(viewType).equals("tracks_albums"))
                extra = info1 + " • " + info2;
            else if(settings.getLine3Field(viewType).equals("tracks_albums_duration"))
                extra = info1 + " • " + info2 + " • " + albumArtist.getFormattedDuration();
            else if(settings.getLine3Field(viewType).equals("duration"))
                extra = albumArtist.getFormattedDuration();
            else if(settings.getLine3Field(viewType).equals("genre_duration"))
                extra = albumArtist.getFirstGenre() + " • " + albumArtist.getFormattedDuration();
            else
                extra = albumArtist.getFirstGenre();


            // The number is 1-based, so position 0 gives "1"; for viewType 4 or 5 with numbering
            // on, the title becomes "1. Name", while text5 gets the bare number for every type.
            String number = String.valueOf(position + 1);
            if((viewType == 4 || viewType == 5) && settings.isNumbered(viewType))
                name = number + ". " + name;

            holder.text1.setText(name);
            holder.text2.setText(summary);
            holder.text3.setText(extra);
            holder.text5.setText(number);

            // Compact type 1 hides the image and menu button and keeps the title to one line
            // whatever the settings say.
            if(viewType == 1) {
                holder.text5.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);
                holder.text1.setSingleLine(true);
                holder.text1.setMaxLines(1);
                holder.menuButton.setVisibility(View.GONE);
            }
            else if(viewType == 2) {
                holder.text5.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);
                holder.text1.setSingleLine(!settings.multiline2);
                holder.text1.setMaxLines(settings.multiline2 ? 2 : 1);
                // text2 shows only when lineCount2 is at least 2, and text3 is left as inflated
                // for this type.
                holder.text2.setVisibility(settings.lineCount2 < 2 ? View.GONE : View.VISIBLE);
                holder.menuButton.setVisibility(View.GONE);
            }
            else if(viewType == 3) {
                holder.text5.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);
                holder.text1.setSingleLine(!settings.multiline3);
                holder.text1.setMaxLines(settings.multiline3 ? 2 : 1);
                holder.text2.setVisibility(settings.lineCount3 < 2 ? View.GONE : View.VISIBLE);
                holder.text3.setVisibility(settings.lineCount3 < 3 ? View.GONE : View.VISIBLE);
                holder.menuButton.setVisibility(View.GONE);
            }
            else if(viewType == 4) {
                holder.text5.setVisibility(View.GONE);
                holder.circleImage.setVisibility(View.VISIBLE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);
                holder.text1.setSingleLine(!settings.multiline4);
                holder.text1.setMaxLines(settings.multiline4 ? 2 : 1);
                // A wrapped title in viewType 4 hides text2 whatever lineCount4 says.
                holder.text2.setVisibility(settings.multiline4 || settings.lineCount4 < 2 ? View.GONE : View.VISIBLE);
                holder.menuButton.setVisibility(View.GONE);
            }
            // Applied for every viewType, including values outside 1 to 4.
            holder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);
        }
        catch(Exception ignored) {}

        // Runs in its own try, so a failure in the text binding above does not stop the selection
        // state from being applied.
        try {
            if(context instanceof ActivityMultiSelectAlbumArtists) {
                // isSelected is asked once for the background and once for the check box; a
                // selected row in viewType 4 gets a drawable background, other types a solid
                // selected colour.
                holder.selector.setBackgroundResource(((ActivityMultiSelectAlbumArtists) context).isSelected(albumArtist.getName()) ? (viewType == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
                holder.checkBox.setVisibility(((ActivityMultiSelectAlbumArtists) context).isSelected(albumArtist.getName()) ? View.VISIBLE : View.GONE);
            }
        } catch(Exception ignored) { }

        try {
            if(showImages) {
                handler = new Handler();
                final SongViewHolder viewHolder = holder;
                // the image is applied only if the recycled row still shows the same artist
                ImageLoadTask loader = new ImageLoadTask(context, albumArtist.getName(), holder.circleImage, null) {
                    @Override
                    public void run() {
                        // The lookup uses only the primary artist taken from the group name, and
                        // the bitmap is handed to handler.post, so the view update is queued on
                        // the Handler's thread.
                        cover = MediaUtils.loadArtistImage(context, MediaUtils.getPrimaryArtist(artistName));
                        handler.post(new ArtworkUpdate(cover, artistName, 0, imageView, null) {
                            @Override
                            public void run() {
                                try {
                                    // By then the row may have been rebound, so artistName is compared
                                    // against the holder's current name.
                                    if (artistName.equals(viewHolder.name)) {
                                        // A null result still replaces the image, with the default
                                        // artist placeholder, so a recycled row does not keep
                                        // another artist's picture.
                                        if (cover != null) imageView.setImageBitmap(cover);
                                        else imageView.setImageResource(R.drawable.artistart_1);
                                    }
                                } catch (Exception ignored) {}
                            }
                        });
                    }
                };
                // A new loader starts on every bind with images on, so scrolling past a row
                // several times starts several lookups for it.
                loader.start();
            }
        } catch(Exception ignored) {}


        return vi;
    }
}
