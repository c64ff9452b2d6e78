/*
 * Builds the rows of an artist list from a list of Playlist entries, one row per artist. getView
 * inflates one of four row layouts chosen by the display mode, caches the row's child views in a
 * SongViewHolder stored as the view's tag, and takes that holder back from the tag when a view is
 * reused. It then fills the title, subtitle and detail text from the field choices in
 * DisplaySettings and sets per-mode visibility and line limits. When image loading is on, it
 * starts a task that loads the artist picture and posts the result back through a Handler. The
 * holder's name ties a late image result to the row it was loaded for.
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
import app.model.Playlist;
import app.model.SongViewHolder;
import app.task.ArtworkUpdate;
import app.task.ImageLoadTask;
import power.amp.musicplayer.pi.audioplayer.R;

public class ArtistListAdapter extends BaseAdapter {

    /**
     * Entries are cast to Playlist in getItemId and getView; a null list makes getCount report
     * zero rows.
     */
    ArrayList items;
    LayoutInflater inflater;
    Context context;
    Handler handler;
    /**
     * Set only in the constructor, so every view this adapter inflates uses the same layout and a
     * recycled view always matches the current mode.
     */
    int displayMode;
    DisplaySettings disp;
    /**
     * When false, getView starts no image task for any row.
     */
    boolean loadImages;
    /**
     * Shows or hides the extra_spacing_right block on every row.
     */
    boolean showExtraSpacing;

    public ArtistListAdapter(Context context, ArrayList items, int displayMode, DisplaySettings displaySettings, boolean loadImages, boolean showExtraSpacing) {
        this.items = items;
        this.context = context;
        this.displayMode=displayMode;
        this.disp=displaySettings;
        this.loadImages=loadImages;
        this.showExtraSpacing=showExtraSpacing;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Returns the Playlist id for a position in 0..size-1 and -1 for any other position.
        if (i >= 0 && i < items.size()) {
        return ((Playlist) items.get(i)).getId();}
        else  {return -1;}
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View currentView;
        SongViewHolder holder;
        if (view == null) {

            // Modes 1 to 4 each have their own layout; any other value, such as 5, falls back to
            // the mode 2 layout.
            if (displayMode==1) {
                currentView = inflater.inflate(R.layout.list_item_artist_1, null);
            } else if (displayMode==2) {
                currentView = inflater.inflate(R.layout.list_item_artist_2, null);
            } else if (displayMode==3) {
                currentView = inflater.inflate(R.layout.list_item_artist_3, null);
            } else if (displayMode==4) {
                currentView = inflater.inflate(R.layout.list_item_artist_4, null);
            } else {
                currentView = inflater.inflate(R.layout.list_item_artist_2, null);
            }

            // The holder is built once per inflated view, so later binds of the same view skip the
            // findViewById lookups.
            holder = new SongViewHolder();
            holder.titleView = (TextView) currentView.findViewById(R.id.txt1);
            holder.subtitleView = (TextView) currentView.findViewById(R.id.txt2);
            holder.detailView = (TextView) currentView.findViewById(R.id.txt3);
            holder.extraView = (TextView) currentView.findViewById(R.id.txt4);
            holder.numberView = (TextView) currentView.findViewById(R.id.txt5);
            holder.rootView = (FrameLayout) currentView.findViewById(R.id.root);
            holder.circleView= (ImageView) currentView.findViewById(R.id.circle_img1);
            holder.menuButtonView = (ImageView) currentView.findViewById(R.id.menu_button);
            holder.extraSpacingView=(LinearLayout) currentView.findViewById(R.id.extra_spacing_right);
            // Storing the holder on the circle and menu views lets code that has only one of those
            // views reach the row's holder through getTag.
            holder.circleView.setTag(holder);
            holder.menuButtonView.setTag(holder);
            currentView.setTag(holder);
        } else {
            currentView = view;
            // This is the holder attached when the view was first inflated by this adapter.
            holder = (SongViewHolder) currentView.getTag();
        }

        Playlist item = ((Playlist) items.get(i));

        try {

            // name is rewritten on every bind, recycled rows included, and the image callback
            // compares it with the artist it loaded for.
            holder.name = item.getName();
            holder.itemId=item.getId();
            final String tracks;
            // Exactly 1 uses the singular string; 0 and every other count go through the
            // this_many_tracks format, so 3 tracks gives that pattern filled with 3.
            if (item.getTrackCount() == 1) {
                tracks = context.getString(R.string.one_track);
            } else {
                tracks = String.format(Locale.getDefault(),
                        context.getString(R.string.this_many_tracks),
                        item.getTrackCount());
            }
            final String albums;

            if (item.getAlbumCount() == 1) {
                albums = context.getString(R.string.one_album);
            } else {
                albums = String.format(Locale.getDefault(),
                        context.getString(R.string.this_many_albums),
                        item.getAlbumCount());
            }
            final String title = item.getName();
            String first;
            // An unknown line 1 format falls back to tracks • albums. The "genre" formats show
            // getFirstGenre().
            if (disp.getLine2Field(displayMode).equals("tracks_albums")) {
                first = tracks + " • " + albums;
            } else if (disp.getLine2Field(displayMode).equals("tracks_albums_duration")) {
                first = tracks + " • " + albums + " • " + item.getFormattedDuration();
            } else if (disp.getLine2Field(displayMode).equals("duration")) {
                first = item.getFormattedDuration();
            } else if (disp.getLine2Field(displayMode).equals("genre")) {
                first = item.getFirstGenre();
            } else if (disp.getLine2Field(displayMode).equals("genre_duration")) {
                first = item.getFirstGenre() + " • " + item.getFormattedDuration();
            } else  {
                first = tracks + " • " + albums;
            }

            String second = "";
            if (disp.getLine3Field(displayMode).equals("genre")) {
                second = item.getFirstGenre();
            } else if (disp.getLine3Field(displayMode).equals("tracks_albums")) {
                second = tracks + " • " + albums;
            } else if (disp.getLine3Field(displayMode).equals("tracks_albums_duration")) {
                second = tracks + " • " + albums + " • " + item.getFormattedDuration();
            } else if (disp.getLine3Field(displayMode).equals("duration")) {
                second = item.getFormattedDuration();
            } else if (disp.getLine3Field(displayMode).equals("genre_duration")) {
                second = item.getFirstGenre() + " • " + item.getFormattedDuration();
            } else  {
                second = item.getFirstGenre();
            }
            // n is the 1-based row number, so position 0 shows as "1".
            String n = String.valueOf(i + 1);
            final String t1;
            // Only modes 4 and 5 put the number in front of the title, and only when isNumbered is
            // set: position 2 with title "X" becomes "3. X". The separate numberView gets n in
            // every mode.
            if ((displayMode == 4 || displayMode == 5) && disp.isNumbered(displayMode)) {
                t1 = n + ". " + title;
            } else {
                t1 = title;
            }
            holder.titleView.setText(t1);
            holder.subtitleView.setText(first);
            holder.detailView.setText(second);
            holder.numberView.setText(n);

            // Each mode sets its views explicitly because a recycled view keeps whatever its
            // previous bind set. Mode 1 hides the art and forces a one-line title.
            if (displayMode==1) {
                holder.numberView.setVisibility((disp.showNumber1)? View.VISIBLE: View.GONE);
                holder.circleView.setVisibility(View.GONE);
                holder.circleView.setClickable(false);
                holder.circleView.setForeground(null);
                holder.titleView.setSingleLine(true);
                holder.titleView.setMaxLines(1);

            }   else if (displayMode==2) {
                holder.numberView.setVisibility((disp.showNumber2)? View.VISIBLE: View.GONE);
                holder.circleView.setVisibility((disp.showArt2)? View.VISIBLE: View.GONE);
                holder.circleView.setClickable(disp.artClickable2);
                // Clickable art gets a foreground drawable; non-clickable art has it cleared, so a
                // reused view does not keep one.
                holder.circleView.setForeground((disp.artClickable2)? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) :null);
                holder.titleView.setSingleLine(!disp.multiline2);
                holder.titleView.setMaxLines((disp.multiline2)? 2: 1);
                // lineCount2 of 1 hides the subtitle, 2 or more shows it; mode 2 does not touch
                // detailView here.
                holder.subtitleView.setVisibility((disp.lineCount2>=2) ? View.VISIBLE: View.GONE);
            } else if (displayMode==3) {
                holder.numberView.setVisibility((disp.showNumber3)? View.VISIBLE: View.GONE);
                holder.circleView.setVisibility((disp.showArt3)? View.VISIBLE: View.GONE);
                holder.circleView.setClickable(disp.artClickable3);
                holder.circleView.setForeground((disp.artClickable3)? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) :null);
                holder.titleView.setSingleLine(!disp.multiline3);
                holder.titleView.setMaxLines((disp.multiline3)? 2: 1);
                holder.subtitleView.setVisibility((disp.lineCount3>=2)? View.VISIBLE: View.GONE);
                // lineCount3 of 2 shows the subtitle only; 3 or more also shows the detail line.
                holder.detailView.setVisibility((disp.lineCount3>=3)? View.VISIBLE: View.GONE);
            } else if (displayMode==4) {
                // Mode 4 always shows the art and hides the separate number view.
                holder.numberView.setVisibility(View.GONE);
                holder.circleView.setVisibility(View.VISIBLE);
                holder.circleView.setClickable(false);
                holder.circleView.setForeground(null);
                holder.titleView.setSingleLine(!disp.multiline4);
                holder.titleView.setMaxLines((disp.multiline4)? 2: 1);
                // In mode 4 a multiline title always hides the subtitle, whatever lineCount4
                // is.
                holder.subtitleView.setVisibility((!disp.multiline4 && disp.lineCount4>=2) ? View.VISIBLE: View.GONE);
            }

            holder.extraSpacingView.setVisibility(showExtraSpacing? View.VISIBLE: View.GONE);



        } catch (Exception e) {
        }

        try {
        if (loadImages) {
            // A Handler made with no arguments posts to the looper of the thread calling getView,
            // so the ArtworkUpdate below runs on that thread rather than in the loading task.
            handler = new Handler();
            // captured is the holder as bound now; if the row is rebound before the picture
            // arrives, its name changes and the late result is dropped.
            final SongViewHolder captured = holder;

            new ImageLoadTask(context, item.getName(), holder.circleView, null) {
                @Override
                public void run() {
                    // The lookup uses MediaUtils.getPrimaryArtist of the row's name, not the name
                    // itself.
                    final Bitmap cover0 = cover = MediaUtils.loadArtistImage(context, MediaUtils.getPrimaryArtist(artistName));
                    handler.post(new ArtworkUpdate(cover0, artistName, 0, imageView, null) {
                        @Override
                        public void run() {
                            try {
                                // the row may have been recycled for another artist meanwhile
                                if (artistName.equals(captured.name)) {
                                    if (cover != null) {
                                        imageView.setImageBitmap(cover);
                                    } else {
                                        // When no picture was loaded, the default artistart_1
                                        // drawable is shown instead.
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
         }   catch (Exception e) {

        }
        // The same view is returned whether it was inflated here or recycled.
        return currentView;
    }

}
