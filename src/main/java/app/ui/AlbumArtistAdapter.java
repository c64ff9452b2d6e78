/*
 * Binds a list of Genre rows into list views for one of several row layouts chosen by an integer
 * layout type, reading per-layout display options from a DisplaySettings. getView inflates or
 * recycles a row, caches its child views in a SongViewHolder stored as the row's tag, builds count
 * and duration strings, and uses the settings to pick which of them go on the second and third
 * lines. When art is enabled it starts an ImageLoadTask on every bind and posts the result back
 * through a Handler. The holder's name field is shared between binding and that callback, so a
 * late image is applied only if the row still shows the same name.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import app.model.DisplaySettings;
import app.model.Genre;
import app.model.SongViewHolder;
import app.task.ArtworkUpdate;
import app.task.ImageLoadTask;
import power.amp.musicplayer.pi.audioplayer.R;

public class AlbumArtistAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Raw list whose elements getItemId and getView cast to Genre; a null list reports a count of
     * zero.
     */
    ArrayList items;
    Context context;
    /**
     * Selects both the inflated row layout and which block of per-layout settings applies; values
     * 1 to 4 each have their own layout.
     */
    int layoutType;
    DisplaySettings settings;
    /**
     * Decides whether image loading starts at all, separately from the per-layout showArt2 and
     * showArt3 flags, which only decide whether the image view is visible.
     */
    boolean showArt;
    boolean showRightSpacing;
    /**
     * Created in getView on each bind with art, so it is bound to the thread calling getView and
     * the posted update runs there.
     */
    Handler handler;

    public AlbumArtistAdapter(Context context, ArrayList items, int layoutType, DisplaySettings settings,
                              boolean showArt, boolean showRightSpacing) {
        this.items = items;
        this.context = context;
        this.layoutType = layoutType;
        this.settings = settings;
        this.showArt = showArt;
        this.showRightSpacing = showRightSpacing;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return -1; in-range ones return the Genre's own id rather than
        // the position.
        if (position < 0 || position >= items.size()) {
            return -1;
        }

        return ((Genre) items.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holderRef;
        View v;
        if (convertView == null) {
            // Any layout type other than 1 to 4 falls back to the second layout.
            if (layoutType == 1) {
                v = inflater.inflate(R.layout.list_item_album_artist_1, null);
            } else if (layoutType == 2) {
                v = inflater.inflate(R.layout.list_item_album_artist_2, null);
            } else if (layoutType == 3) {
                v = inflater.inflate(R.layout.list_item_album_artist_3, null);
            } else if (layoutType == 4) {
                v = inflater.inflate(R.layout.list_item_album_artist_4, null);
            } else {
                v = inflater.inflate(R.layout.list_item_album_artist_2, null);
            }

            holderRef = new SongViewHolder();
            holderRef.text1 = (TextView) v.findViewById(R.id.txt1);
            holderRef.text2 = (TextView) v.findViewById(R.id.txt2);
            holderRef.text3 = (TextView) v.findViewById(R.id.txt3);
            holderRef.text4 = (TextView) v.findViewById(R.id.txt4);
            holderRef.text5 = (TextView) v.findViewById(R.id.txt5);
            holderRef.root = (FrameLayout) v.findViewById(R.id.root);
            holderRef.image = (ImageView) v.findViewById(R.id.circle_img1);
            holderRef.menuButton = (ImageView) v.findViewById(R.id.menu_button);
            holderRef.extraSpacingRight = (LinearLayout) v.findViewById(R.id.extra_spacing_right);

            // The holder is also tagged on the image and menu button, so code given only one of
            // those views can reach the row's holder through getTag.
            holderRef.image.setTag(holderRef);
            holderRef.menuButton.setTag(holderRef);

            v.setTag(holderRef);
        } else {
            v = convertView;
            // Recycled rows already carry the holder set when they were first inflated, so no
            // findViewById lookups are repeated.
            holderRef = (SongViewHolder) v.getTag();
        }

        Genre s = (Genre) items.get(position);

        try {
            // Storing the name on the holder lets the image callback below detect that this row
            // has since been rebound to another item.
            holderRef.name = s.getName();
            holderRef.id = s.getId();

            // A count of exactly 1 uses the singular string; any other count, zero included, is
            // formatted into the plural pattern, e.g. 12 tracks passes 12 into this_many_tracks
            // using the default locale.
            String tr = s.getTrackCount() == 1 ? context.getString(R.string.one_track) :
                    String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), s.getTrackCount());
            String al = s.getAlbumCount() == 1 ? context.getString(R.string.one_album) :
                    String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), s.getAlbumCount());

            // Candidate texts: line1 joins track and album counts with a bullet, line2 adds the
            // formatted duration, line3 is the duration alone, line4 the first genre, and line5
            // the genre plus duration.
            String line0 = s.getName();
            String line1 = tr + " • " + al;
            String line2 = tr + " • " + al + " • " + s.getFormattedDuration();
            String line3 = s.getFormattedDuration();

            String line4 = s.getFirstGenre();
            String line5 = s.getFirstGenre() + " • " + s.getFormattedDuration();

            String subtitle;

            // The second line's field key is looked up for this layout type; an unrecognised key
            // falls back to the track and album counts.
            if (settings.getLine2Field(layoutType).equals("tracks_albums")) {
                subtitle = line1;
            } else if (settings.getLine2Field(layoutType).equals("tracks_albums_duration")) {
                subtitle = line2;
            } else if (settings.getLine2Field(layoutType).equals("duration")) {
                subtitle = line3;
            } else if (settings.getLine2Field(layoutType).equals("genre")) {
                subtitle = line4;
            } else if (settings.getLine2Field(layoutType).equals("genre_duration")) {
                subtitle = line5;
            } else {
                subtitle = line1;
            }

            String detail;

            // The third line uses the same keys but falls back to the first genre when the key is
            // unrecognised.
            if (settings.getLine3Field(layoutType).equals("genre")) {
                detail = line4;
            } else if (settings.getLine3Field(layoutType).equals("tracks_albums")) {
                detail = line1;
            } else if (settings.getLine3Field(layoutType).equals("tracks_albums_duration")) {
                detail = line2;
            } else if (settings.getLine3Field(layoutType).equals("duration")) {
                detail = line3;
            } else if (settings.getLine3Field(layoutType).equals("genre_duration")) {
                detail = line5;
            } else {
                detail = line4;
            }

            // One-based position, e.g. position 0 shows as 1; it fills the number view and can
            // also prefix the title.
            String line = String.valueOf(position + 1);

            // Prefix the title with its position when numbering is enabled for these layouts
            if ((layoutType == 4 || layoutType == 5) && settings.isNumbered(layoutType)) {
                line0 = line + ". " + line0;
            }

            holderRef.text1.setText(line0);
            holderRef.text2.setText(subtitle);
            holderRef.text3.setText(detail);
            holderRef.text5.setText(line);

            // Each layout type applies its own settings for the number, art visibility, art
            // clickability and title wrapping; a type without a branch leaves these views as they
            // were inflated or as the recycled row last set them.
            if (layoutType == 1) {
                holderRef.text5.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
                holderRef.image.setVisibility(View.GONE);

                holderRef.image.setClickable(false);
                // The foreground overlay is only set where the art is clickable, so hidden art
                // gets none.
                holderRef.image.setForeground(null);

                holderRef.text1.setSingleLine(true);
                holderRef.text1.setMaxLines(1);
            } else if (layoutType == 2) {
                holderRef.text5.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
                holderRef.image.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
                holderRef.image.setClickable(settings.artClickable2);
                holderRef.image.setForeground(settings.artClickable2 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);

                holderRef.text1.setSingleLine(!settings.multiline2);
                // Multiline titles may wrap to two lines; otherwise the title is held to one.
                holderRef.text1.setMaxLines(settings.multiline2 ? 2 : 1);

                // The subtitle is shown only when this layout's configured line count is at least
                // 2.
                holderRef.text2.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
            } else if (layoutType == 3) {
                holderRef.text5.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
                holderRef.image.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
                holderRef.image.setClickable(settings.artClickable3);
                holderRef.image.setForeground(settings.artClickable3 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);

                holderRef.text1.setSingleLine(!settings.multiline3);
                holderRef.text1.setMaxLines(settings.multiline3 ? 2 : 1);

                holderRef.text2.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
                // The third line also needs a line count of at least 3.
                holderRef.text3.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
            } else if (layoutType == 4) {
                holderRef.text5.setVisibility(View.GONE);
                holderRef.image.setVisibility(View.VISIBLE);
                holderRef.image.setClickable(false);
                holderRef.image.setForeground(null);

                holderRef.text1.setSingleLine(!settings.multiline4);
                holderRef.text1.setMaxLines(settings.multiline4 ? 2 : 1);

                // Here a multiline title hides the subtitle even when the line count would allow
                // it.
                holderRef.text2.setVisibility(!settings.multiline4 && settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE);
            }

            // Applied after the layout branches so it holds for every layout type.
            holderRef.extraSpacingRight.setVisibility(showRightSpacing ? View.VISIBLE : View.GONE);

        } catch (Exception e) {

        }

        try {

            // A new task starts on every bind with art enabled, so a recycled row keeps showing
            // its previous image until the posted update replaces it.
            if (showArt) {
                handler = new Handler();
                new ImageLoadTask(context, s.getName(), holderRef.image, null) {
                    @Override
                    public void run() {
                        // Loads the image for the primary artist taken from the stored name, then
                        // posts the view update through the handler rather than touching the view
                        // directly from here.
                        cover = MediaUtils.loadArtistImage(context, MediaUtils.getPrimaryArtist(artistName));

                        handler.post(new ArtworkUpdate(cover, artistName, 0, imageView, null) {
                            @Override
                            public void run() {
                                try {
                                    // Skip if the row has been recycled for another artist
                                    if (artistName.equals(holderRef.name)) {
                                        // A null bitmap means no image was loaded, so a default
                                        // artist drawable replaces whatever the row showed before.
                                        if (bitmap != null) {
                                            imageView.setImageBitmap(bitmap);
                                        } else {
                                            imageView.setImageResource(R.drawable.artistart_1);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }.start();
            }
        } catch (Exception e) {

        }

        // The row is returned at once; any artwork arrives later through the posted update.
        return v;
    }
}
