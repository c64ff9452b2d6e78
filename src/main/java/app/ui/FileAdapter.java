/*
 * Binds a list of TrackRow entries, each shown either as a track (isSelected() true) or as a
 * folder, to row views. getView inflates one of four layouts chosen by mode and caches its child
 * views in a SongViewHolder stored as the view's tag. It then fills up to three text lines from
 * the field keys that trackSettings or folderSettings return for that mode. A second pass recolors
 * text to mark the song that ActivityHFiles reports as current. A third pass sets the artwork,
 * loading track art on a background task that posts back through a Handler. The holder's songId
 * links the two threads: a loaded cover is shown only if the row still holds that song.
 */
package app.ui;

import android.content.Context;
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

import app.model.DisplaySettings;
import app.model.SongViewHolder;
import app.model.TrackRow;
import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;
import java.util.Locale;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityHFiles;

public class FileAdapter extends BaseAdapter {

    /**
     * Raw list whose entries getView casts to TrackRow; a null list makes getCount report zero
     * rows.
     */
    ArrayList items;
    Context context;
    LayoutInflater inflater;
    /**
     * Row style from 1 to 4, picking both the layout and which DisplaySettings flags apply; any
     * other value inflates the mode-2 layout, and only 4 and 5 allow a number prefix on the title.
     */
    int mode;
    /**
     * Line keys and per-mode flags for track rows; folderSettings plays the same role for folder
     * rows, so the two kinds of row can be styled apart in one list.
     */
    DisplaySettings trackSettings;
    DisplaySettings folderSettings;
    boolean showThumbs;
    boolean roundCorners;
    boolean circleArt;
    boolean highlightPlaying;
    /**
     * When false, track rows get a fixed placeholder image and no background load is started.
     */
    boolean loadAlbumArt;
    boolean showExtraSpacing;
    /**
     * Replaced on each artwork load; new Handler() binds to the looper of the thread running
     * getView, so posted results run on that same UI thread.
     */
    Handler handler;

    public FileAdapter(Context context, ArrayList items, int mode, DisplaySettings trackSettings, DisplaySettings folderSettings, boolean showThumbs, boolean roundCorners, boolean circleArt, boolean highlightPlaying, boolean loadAlbumArt, boolean showExtraSpacing) {
        this.items = items;
        this.context = context;
        this.mode = mode;
        this.trackSettings = trackSettings;
        this.folderSettings = folderSettings;
        this.showThumbs = showThumbs;
        this.roundCorners = roundCorners;
        this.circleArt = circleArt;
        this.highlightPlaying = highlightPlaying;
        this.loadAlbumArt = loadAlbumArt;
        this.showExtraSpacing = showExtraSpacing;
        // Built once from the context and reused for each inflate in getView.
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {

        // The row count is the list size, so any change to the list shows up only after the list
        // view asks again.
        if(items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        // The id is the row's own position, e.g. position 3 gives id 3; positions outside
        // 0..size-1 give -1.
        if((position >= 0) && (position < items.size())) {
            return position;
        }
        else
            return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row view being recycled, possibly from a track row or a folder row, so
        // every visual property one branch sets must be set again by the other.
        View view = convertView;
        SongViewHolder holder;

        if(convertView==null){

            // The layouts differ per mode, and recycled views are reused without a mode check, so
            // mode is expected to stay fixed for this adapter's lifetime.
            if(mode == 1)
                view = inflater.inflate(R.layout.list_item_file_1, null);
            else if(mode == 2)
                view = inflater.inflate(R.layout.list_item_file_2, null);
            else if(mode == 3)
                view = inflater.inflate(R.layout.list_item_file_3, null);
            else if(mode == 4)
                view = inflater.inflate(R.layout.list_item_file_4, null);
            else
                view = inflater.inflate(R.layout.list_item_file_2,null);

            // The holder keeps the child lookups so findViewById runs only once per inflated row,
            // not on each bind.
            holder = new SongViewHolder();

            holder.titleView = (TextView)view.findViewById(R.id.txt1);
            holder.subtitleView = (TextView)view.findViewById(R.id.txt2);
            holder.detailView = (TextView)view.findViewById(R.id.txt3);
            holder.extraView = (TextView)view.findViewById(R.id.txt4);
            holder.numberView = (TextView)view.findViewById(R.id.txt5);
            holder.rootLayout = (FrameLayout)view.findViewById(R.id.root);

            holder.circleImage = (ImageView)view.findViewById(R.id.circle_img1);
            holder.menuButton = (ImageView)view.findViewById(R.id.menu_button);
            holder.extraSpacingRight = (LinearLayout)view.findViewById(R.id.extra_spacing_right);

            // Tagging the image and menu button with the holder lets code that receives only the
            // clicked view read the row's songId, albumId and path.
            holder.circleImage.setTag(holder);
            holder.menuButton.setTag(holder);
            view.setTag(holder);
        }
        else{
            // A recycled view always carries the holder set when it was inflated, because only
            // this adapter creates its rows.
            holder = (SongViewHolder)convertView.getTag();
        }

        // The row is read once here, but the color and artwork passes below read
        // items.get(position) again.
        TrackRow temp = (TrackRow)items.get(position);

        try {
            // Track rows fill the holder with real ids and show the menu button; the else branch
            // stores -2 ids and hides the menu.
            if (temp.isSelected()) {
                holder.songId = temp.getTrack().getId();
                holder.albumId = temp.getTrack().getAlbumId();
                holder.path = temp.getSubtitle();
                // isSong copies the same flag that picked this branch, so it is true here and
                // false in the folder branch.
                holder.isSong = temp.isSelected();

                holder.menuButton.setVisibility(View.VISIBLE);

                String txt1;
                String txt2;
                String txt3;

                if (trackSettings.getLine1Field(mode).equals("title"))
                    txt1 = temp.getTrack().getTitle();
                else if (trackSettings.getLine1Field(mode).equals("filename"))
                    txt1 = temp.getTrack().getFileName();
                else
                    txt1 = temp.getTrack().getTitle();

                if (trackSettings.getLine2Field(mode).equals("artist"))
                    txt2 = temp.getTrack().getArtistNames();
                else if (trackSettings.getLine2Field(mode).equals("title"))
                    txt2 = temp.getTrack().getTitle();
                else if (trackSettings.getLine2Field(mode).equals("filename"))
                    txt2 = temp.getTrack().getFileName();
                else if (trackSettings.getLine2Field(mode).equals("composer"))
                    txt2 = temp.getTrack().getComposer();
                else if (trackSettings.getLine2Field(mode).equals("album-artist"))
                    txt2 = temp.getTrack().getAlbumArtist();
                else if (trackSettings.getLine2Field(mode).equals("album"))
                    txt2 = temp.getTrack().getAlbum();
                else
                    txt2 = temp.getTrack().getArtistNames();

                // Parts are joined with a spaced bullet; a year of 0 shows the localized unknown
                // text, so a 3:45 MP3 with no year reads roughly as extension, bullet, 3:45,
                // bullet, unknown.
                if (trackSettings.getLine3Field(mode).equals("extension_duration_year"))
                    txt3 = temp.getTrack().getFileExtension() + " " + "\u2022" + " " + temp.getTrack().getDurationText() + " " + "\u2022" + " " + (temp.getTrack().getYear() == 0 ? context.getString(R.string.unknown) : temp.getTrack().getYearText());
                else if (trackSettings.getLine3Field(mode).equals("filename"))
                    txt3 = temp.getTrack().getFileName();
                else if (trackSettings.getLine3Field(mode).equals("artist"))
                    txt3 = temp.getTrack().getArtistNames();
                else if (trackSettings.getLine3Field(mode).equals("composer"))
                    txt3 = temp.getTrack().getComposer();
                else if (trackSettings.getLine3Field(mode).equals("album-artist"))
                    txt3 = temp.getTrack().getAlbumArtist();
                else if (trackSettings.getLine3Field(mode).equals("album"))
                    txt3 = temp.getTrack().getAlbum();
                else if (trackSettings.getLine3Field(mode).equals("genre"))
                    txt3 = temp.getTrack().getGenre();
                else if (trackSettings.getLine3Field(mode).equals("duration_year"))
                    txt3 = temp.getTrack().getDurationText() + " " + "\u2022" + " " + (temp.getTrack().getYear() == 0 ? context.getString(R.string.unknown) : temp.getTrack().getYearText());
                else if (trackSettings.getLine3Field(mode).equals("extension_duration"))
                    txt3 = temp.getTrack().getFileExtension() + " " + "\u2022" + " " + temp.getTrack().getDurationText();
                else
                    txt3 = temp.getTrack().getFileExtension() + " " + "\u2022" + " " + temp.getTrack().getDurationText() + " " + "\u2022" + " " + (temp.getTrack().getYear() == 0 ? context.getString(R.string.unknown) : temp.getTrack().getYearText());

                // Track numbers come from the row's stored position, not the list position; a
                // stored position of 0 shows "1".
                String trackNoTxt = String.valueOf(temp.getPosition() + 1);

                // Modes 4 and 5 have no separate number view shown, so numbering is added as a
                // prefix instead, e.g. "1. " before the title.
                if (mode == 4 || mode == 5) {
                    if (trackSettings.isNumbered(mode))
                        txt1 = trackNoTxt + ". " + txt1;
                }

                holder.titleView.setText(txt1);
                holder.subtitleView.setText(txt2);
                holder.detailView.setText(txt3);
                holder.numberView.setText(trackNoTxt);

                // Each mode reapplies number, art, click and line settings because a recycled view
                // may still hold values from another row.
                if (mode == 1) {
                    holder.numberView.setVisibility(trackSettings.showNumber1 ? View.VISIBLE : View.GONE);

                    holder.circleImage.setVisibility(View.GONE);
                    holder.circleImage.setClickable(false);
                    holder.circleImage.setForeground(null);

                    holder.titleView.setSingleLine(true);
                    holder.titleView.setMaxLines(1);
                } else if (mode == 2) {
                    holder.numberView.setVisibility(trackSettings.showNumber2 ? View.VISIBLE : View.GONE);

                    holder.circleImage.setVisibility(trackSettings.showArt2 ? View.VISIBLE : View.GONE);
                    holder.circleImage.setClickable(trackSettings.artClickable2);
                    // Clickable art also gets a foreground drawable; non-clickable art has it
                    // cleared so it does not look tappable.
                    holder.circleImage.setForeground(trackSettings.artClickable2 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);

                    holder.titleView.setSingleLine(!trackSettings.multiline2);
                    holder.titleView.setMaxLines(trackSettings.multiline2 ? 2 : 1);
                    holder.subtitleView.setVisibility(trackSettings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);

                } else if (mode == 3) {
                    holder.numberView.setVisibility(trackSettings.showNumber3 ? View.VISIBLE : View.GONE);

                    holder.circleImage.setVisibility(trackSettings.showArt3 ? View.VISIBLE : View.GONE);
                    holder.circleImage.setClickable(trackSettings.artClickable3);
                    holder.circleImage.setForeground(trackSettings.artClickable3 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);

                    holder.titleView.setSingleLine(!trackSettings.multiline3);
                    holder.titleView.setMaxLines(trackSettings.multiline3 ? 2 : 1);
                    holder.subtitleView.setVisibility(trackSettings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
                    holder.detailView.setVisibility(trackSettings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);

                } else if (mode == 4) {
                    holder.numberView.setVisibility(View.GONE);

                    holder.circleImage.setVisibility(View.VISIBLE);
                    holder.circleImage.setClickable(false);
                    holder.circleImage.setForeground(null);

                    holder.titleView.setSingleLine(!trackSettings.multiline4);
                    holder.titleView.setMaxLines(trackSettings.multiline4 ? 2 : 1);
                    // In mode 4 a two-line title takes the subtitle's place, so the subtitle shows
                    // only when multiline4 is off and lineCount4 is at least 2.
                    holder.subtitleView.setVisibility((!trackSettings.multiline4 && trackSettings.lineCount4 >= 2) ? View.VISIBLE : View.GONE);
                }

            } else {
                // -2 marks the holder as not holding a song, so any artwork load still pending for
                // a former track in this view fails its songId check and does not draw.
                holder.songId = -2;
                holder.albumId = -2;
                holder.path = temp.getSubtitle();
                holder.isSong = temp.isSelected();

                holder.menuButton.setVisibility(View.GONE);

                String tracksTxt;
                String albumsTxt;
                String txt1;
                String txt2;
                String txt3;

                // getRank() supplies the track count and getCount() the album count; exactly 1
                // uses the singular string, any other value, including 0, is formatted into the
                // plural string.
                if(temp.getRank() == 1)
                    tracksTxt = context.getString(R.string.one_track);
                else
                    tracksTxt = String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), temp.getRank());

                if(temp.getCount() == 1)
                    albumsTxt = context.getString(R.string.one_album);
                else
                    albumsTxt = String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), temp.getCount());

                if (folderSettings.getLine1Field(mode).equals("name"))
                    txt1 = temp.getTitle();
                else if (folderSettings.getLine1Field(mode).equals("path"))
                    txt1 = temp.getSubtitle();
                else
                    txt1 = temp.getTitle();

                if (folderSettings.getLine2Field(mode).equals("path"))
                    txt2 = temp.getSubtitle();
                else if (folderSettings.getLine2Field(mode).equals("tracks_albums"))
                    txt2 = tracksTxt + " " + "\u2022" + " " + albumsTxt;
                else if (folderSettings.getLine2Field(mode).equals("tracks_albums_duration"))
                    txt2 = tracksTxt + " " + "\u2022" + " " + albumsTxt + " " + "\u2022" + " " + temp.getFormattedDuration();
                else if (folderSettings.getLine2Field(mode).equals("duration"))
                    txt2 = temp.getFormattedDuration();
                else
                    txt2 = temp.getSubtitle();

                if (folderSettings.getLine3Field(mode).equals("tracks_albums"))
                    txt3 = tracksTxt + " " + "\u2022" + " " + albumsTxt;
                else if (folderSettings.getLine3Field(mode).equals("tracks_albums_duration"))
                    txt3 = tracksTxt + " " + "\u2022" + " " + albumsTxt + " " + "\u2022" + " " + temp.getFormattedDuration();
                else if (folderSettings.getLine3Field(mode).equals("duration"))
                    txt3 = temp.getFormattedDuration();
                else
                    txt3 = tracksTxt + " " + "\u2022" + " " + albumsTxt;

                // Folder numbers use the list position, unlike track rows, which use the row's
                // stored position.
                String trackNoTxt = String.valueOf(position + 1);

                if (mode == 4 || mode == 5) {
                    if (folderSettings.isNumbered(mode))
                        txt1 = trackNoTxt + ". " + txt1;
                }

                holder.titleView.setText(txt1);
                holder.subtitleView.setText(txt2);
                holder.detailView.setText(txt3);
                holder.numberView.setText(trackNoTxt);

                // Same per-mode layout rules as for tracks, read from folderSettings instead.
                if (mode == 1) {
                    holder.numberView.setVisibility(folderSettings.showNumber1 ? View.VISIBLE : View.GONE);

                    holder.circleImage.setVisibility(View.GONE);
                    holder.circleImage.setClickable(false);
                    holder.circleImage.setForeground(null);

                    holder.titleView.setSingleLine(true);
                    holder.titleView.setMaxLines(1);
                } else if (mode == 2) {
                    holder.numberView.setVisibility(folderSettings.showNumber2 ? View.VISIBLE : View.GONE);

                    holder.circleImage.setVisibility(folderSettings.showArt2 ? View.VISIBLE : View.GONE);
                    holder.circleImage.setClickable(folderSettings.artClickable2);
                    holder.circleImage.setForeground(folderSettings.artClickable2 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);

                    holder.titleView.setSingleLine(!folderSettings.multiline2);
                    holder.titleView.setMaxLines(folderSettings.multiline2 ? 2 : 1);
                    holder.subtitleView.setVisibility(folderSettings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
                } else if (mode == 3) {
                    holder.numberView.setVisibility(folderSettings.showNumber3 ? View.VISIBLE : View.GONE);

                    holder.circleImage.setVisibility(folderSettings.showArt3 ? View.VISIBLE : View.GONE);
                    holder.circleImage.setClickable(folderSettings.artClickable3);
                    holder.circleImage.setForeground(folderSettings.artClickable3 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);

                    holder.titleView.setSingleLine(!folderSettings.multiline3);
                    holder.titleView.setMaxLines(folderSettings.multiline3 ? 2 : 1);
                    holder.subtitleView.setVisibility(folderSettings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
                    holder.detailView.setVisibility(folderSettings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
                } else if (mode == 4) {
                    holder.numberView.setVisibility(View.GONE);

                    holder.circleImage.setVisibility(View.VISIBLE);
                    holder.circleImage.setClickable(false);
                    holder.circleImage.setForeground(null);

                    holder.titleView.setSingleLine(!folderSettings.multiline4);
                    holder.titleView.setMaxLines(folderSettings.multiline4 ? 2 : 1);
                    holder.subtitleView.setVisibility((!folderSettings.multiline4 && folderSettings.lineCount4 >= 2) ? View.VISIBLE : View.GONE);
                }
            }

            // Applied to both kinds of row after the branch, so the right spacer always follows
            // the adapter-wide flag.
            holder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);
        }
        catch (Exception e){
        }

        try {

            // Playing-song colors apply only to track rows, only when highlighting is on, and only
            // when the host is ActivityHFiles; folder rows get the normal colors. All five text
            // views are recolored on each such bind.
            if (highlightPlaying && ((TrackRow) items.get(position)).isSelected())
            {
                if (context instanceof ActivityHFiles) {
                    holder.titleView.setTextColor(((ActivityHFiles) context).isCurrentSong(((TrackRow) items.get(position)).getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.subtitleView.setTextColor(((ActivityHFiles) context).isCurrentSong(((TrackRow) items.get(position)).getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailView.setTextColor(((ActivityHFiles) context).isCurrentSong(((TrackRow) items.get(position)).getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraView.setTextColor(((ActivityHFiles) context).isCurrentSong(((TrackRow) items.get(position)).getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberView.setTextColor(((ActivityHFiles) context).isCurrentSong(((TrackRow) items.get(position)).getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                }
            }
            else if (highlightPlaying)
            {
                // Folder rows are reset to the normal colors because a recycled view may still
                // carry a track's playing colors; with highlightPlaying off, colors are never
                // touched and keep whatever the view last had.
                holder.titleView.setTextColor(context.getResources().getColor(R.color.songColor1));
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.songColor2));
                holder.detailView.setTextColor(context.getResources().getColor(R.color.songColor3));
                holder.extraView.setTextColor(context.getResources().getColor(R.color.songColor4));
                holder.numberView.setTextColor(context.getResources().getColor(R.color.songColor5));
            }
        }
        catch (Exception e){
        }


        try {

            // Folder rows always get the folder image, whatever loadAlbumArt says.
            if (!((TrackRow) items.get(position)).isSelected()) {
                holder.circleImage.setImageResource(R.drawable.folder_art_1);
            } else {
                if (!loadAlbumArt) {
                    holder.circleImage.setImageResource(R.drawable.albumart_2);
                } else {
                    // Until the posted task runs, the image view keeps whatever image it last
                    // showed.
                    handler = new Handler();
                    final SongViewHolder holderRef = holder;

                    // Load the artwork off the UI thread; apply it only if the row still shows the same song
                    new AverageColorTask(context, ((TrackRow) items.get(position)).getTrack().getId(), ((TrackRow) items.get(position)).getTrack(), showThumbs, roundCorners, circleArt, holder.circleImage, null) {
                        @Override
                        public void run() {

                            // Runs on the task's own thread after start(); a null cover is handled
                            // when the result is applied.
                            cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);

                            // The UI update is posted so it runs on the thread that created the
                            // handler rather than on the loading thread.
                            FileAdapter.this.handler.post(new ArtworkDisplayTask(cover, songId, "", 0, imageView, null) {
                                @Override
                                public void run() {
                                    try {
                                        // If the view was rebound to another song or to a folder
                                        // while loading, the ids differ and the cover is dropped;
                                        // a null cover shows the placeholder.
                                        if (songId == holderRef.songId) {
                                            if (cover != null)
                                                imageView.setImageBitmap(cover);
                                            else
                                                imageView.setImageResource(R.drawable.albumart_2);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        }
        catch (Exception e){
        }

        return view;
    }
}
