/*
 * Builds the rows of a song list for an AdapterView: getView inflates one of four row layouts,
 * chosen once by viewType, and fills up to five text views from a Song using per-layout field
 * choices held in DisplaySettings. Rows are recycled through a SongViewHolder stored as the view's
 * tag, and the holder's songId is the state that ties a row to the song it currently shows. When
 * the hosting Context is one of several song-list activities, that activity also supplies an extra
 * label (a play count or elapsed time) and decides whether a row is highlighted as the current
 * song. Artwork is loaded on an AverageColorTask and posted back through a Handler, and it is
 * applied only if the row still holds the same song id.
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

import app.model.DisplaySettings;
import app.model.Song;
import app.model.SongViewHolder;
import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityAlbumArtistSongs;
import renvania.musicplayer.ActivityAllTracks;
import renvania.musicplayer.ActivityArtistSongs;
import renvania.musicplayer.ActivityComposerSongs;
import renvania.musicplayer.ActivityFolderSongs;
import renvania.musicplayer.ActivityGenreSongs;
import renvania.musicplayer.ActivityMostPlayed;
import renvania.musicplayer.ActivityRecentlyAdded;
import renvania.musicplayer.ActivityRecentlyPlayed;
import renvania.musicplayer.ActivitySearch;
import renvania.musicplayer.ActivityYearSongs;

/**
 * Every option is fixed at construction, so all rows of one adapter share the same layout and
 * flags, and a recycled row never has to switch layouts.
 */
public class SongListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read strings, colors and drawables, and, through instanceof checks, to
     * pick the activity-specific label and highlight logic.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * Raw list whose elements are cast to Song in getView; a null list is allowed and reads as
     * empty in getCount.
     */
    ArrayList songs;
    /**
     * Values 1 to 4 pick their own row layouts and per-layout settings. Any other value falls back
     * to layout 2's file and skips all four per-layout visibility blocks.
     */
    int viewType;
    DisplaySettings settings;

    /**
     * Recreated in getView whenever artwork loading is on, and used by the background task to hand
     * the finished bitmap back to the thread that ran getView.
     */
    Handler handler;

    /**
     * These three flags are not used by the adapter itself; they are passed unchanged to each
     * AverageColorTask.
     */
    boolean useCache;
    boolean circleArt;
    boolean fullSizeArt;
    /**
     * Gates the whole current-song coloring block in getView; when false, text colors are left as
     * the layout or a previous bind set them.
     */
    boolean coloredTitles;
    /**
     * When false, no artwork task is started, and a recycled image view keeps whatever image it
     * last had.
     */
    boolean loadArtwork;
    boolean showExtraSpacing;
    /**
     * Forces single-line titles in layouts 2 and 3 and shows the extra label in every layout
     * except 4.
     */
    boolean compactLayout;

    /**
     * Only stores its arguments; no list copy is made, so changes to the caller's list show up on
     * the next getView once the adapter is notified.
     */
    public SongListAdapter(Context context, ArrayList songs, int viewType, DisplaySettings settings, boolean useCache,
                           boolean circleArt, boolean fullSizeArt, boolean coloredTitles,
                           boolean loadArtwork, boolean showExtraSpacing, boolean compactLayout) {
        this.songs = songs;
        this.context = context;
        this.viewType = viewType;
        this.settings = settings;
        this.useCache = useCache;
        this.circleArt = circleArt;
        this.fullSizeArt = fullSizeArt;
        this.coloredTitles = coloredTitles;
        this.loadArtwork = loadArtwork;
        this.showExtraSpacing = showExtraSpacing;
        this.compactLayout = compactLayout;

        // Created once here so that getView does not have to look up the inflater for each new
        // row.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Lets an adapter built with a null list report zero rows instead of failing.
        if (songs == null)
            return 0;
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The row position is also its id, so ids are stable only while the list order stays the same.
     * Positions outside 0 to size-1 map to -1.
     */
    @Override
    public long getItemId(int position) {
        if ((position >= 0) && (position < songs.size())) {
            return position;
        }
        else {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        View v;

        // A null convertView means there is no recycled row, so a layout is inflated and its child
        // views are looked up once and cached in a new holder.
        if (convertView == null) {
            // For example, viewType 5 falls to the last branch and uses list_item_song_2, but it
            // still takes part in the numbering rule further down.
            if (viewType == 1)
                v = inflater.inflate(R.layout.list_item_song_1, null);
            else if (viewType == 2)
                v = inflater.inflate(R.layout.list_item_song_2, null);
            else if (viewType == 3)
                v = inflater.inflate(R.layout.list_item_song_3, null);
            else if (viewType == 4)
                v = inflater.inflate(R.layout.list_item_song_4, null);
            else
                v = inflater.inflate(R.layout.list_item_song_2, null);

            holder = new SongViewHolder();
            holder.titleText = (TextView) v.findViewById(R.id.txt1);
            holder.artistText = (TextView) v.findViewById(R.id.txt2);
            holder.detailText = (TextView) v.findViewById(R.id.txt3);
            holder.extraText = (TextView) v.findViewById(R.id.txt4);
            holder.numberText = (TextView) v.findViewById(R.id.txt5);
            holder.rootLayout = (FrameLayout) v.findViewById(R.id.root);
            holder.circleImage = (ImageView) v.findViewById(R.id.circle_img1);
            holder.menuButton = (ImageView) v.findViewById(R.id.menu_button);
            holder.extraSpacing = (LinearLayout) v.findViewById(R.id.extra_spacing_right);

            // Tagging the image and the menu button with the holder lets any listener on either
            // view reach the row's holder through getTag without walking the hierarchy.
            holder.circleImage.setTag(holder);
            holder.menuButton.setTag(holder);
            v.setTag(holder);
        } else {
            v = convertView;
            // A recycled row already carries the holder that was set when it was first inflated,
            // so no findViewById calls are repeated.
            holder = (SongViewHolder) v.getTag();
        }

        final Song song = (Song) songs.get(position);
        // The artwork callback captures this holder and compares against its songId at run time.
        // Because a later bind of the same recycled row overwrites that field, the check can
        // detect a row that has moved on to another song.
        final SongViewHolder finalHolder = holder;

        // The text and layout setup, the extra label, the coloring and the artwork start each run
        // in their own try block, so an exception in one step still lets the later steps run.
        try {
            // This is set before any text or artwork work, so the id check in the artwork callback
            // always sees the song this row was most recently bound to.
            holder.songId = song.getId();
            holder.dateAdded = song.getAlbumId();

            // The first line shows either the title or the file name, depending on the setting for
            // this layout; any unrecognized setting falls back to the title.
            String line1;
            if (settings.getLine1Field(viewType).equals("title"))
                line1 = song.getTitle();
            else if (settings.getLine1Field(viewType).equals("filename"))
                line1 = song.getFileName();
            else
                line1 = song.getTitle();

            // Six field names are recognized for the second line, and any other value shows the
            // artist names, the same as "artist".
            String line2;
            if (settings.getLine2Field(viewType).equals("artist"))
                line2 = song.getArtistNames();
            else if (settings.getLine2Field(viewType).equals("title"))
                line2 = song.getTitle();
            else if (settings.getLine2Field(viewType).equals("filename"))
                line2 = song.getFileName();
            else if (settings.getLine2Field(viewType).equals("composer"))
                line2 = song.getComposer();
            else if (settings.getLine2Field(viewType).equals("album-artist"))
                line2 = song.getAlbumArtist();
            else if (settings.getLine2Field(viewType).equals("album"))
                line2 = song.getAlbum();
            else
                line2 = song.getArtistNames();

            // The third line can combine several fields with a bullet separator. For example, an
            // mp3 of 3:05 with year 0 gives "mp3 • 3:05 • " followed by the localized unknown
            // string, since a year of 0 is treated as missing.
            String line3;
            if (settings.getLine3Field(viewType).equals("extension_duration_year")) {
                String year = context.getString(R.string.unknown);
                if (song.getYear() != 0)
                    year = song.getYearText();
                line3 = "" + song.getFileExtension() + " \u2022 " + song.getDurationText() + " \u2022 " + year;
            }
            else if (settings.getLine3Field(viewType).equals("filename"))
                line3 = song.getFileName();
            else if (settings.getLine3Field(viewType).equals("artist"))
                line3 = song.getArtistNames();
            else if (settings.getLine3Field(viewType).equals("composer"))
                line3 = song.getComposer();
            else if (settings.getLine3Field(viewType).equals("album-artist"))
                line3 = song.getAlbumArtist();
            else if (settings.getLine3Field(viewType).equals("album"))
                line3 = song.getAlbum();
            else if (settings.getLine3Field(viewType).equals("genre"))
                line3 = song.getGenre();
            else if (settings.getLine3Field(viewType).equals("duration_year")) {
                String year = context.getString(R.string.unknown);
                if (song.getYear() != 0)
                    year = song.getYearText();
                line3 = "" + song.getDurationText() + " \u2022 " + year;
            }
            else if (settings.getLine3Field(viewType).equals("extension_duration"))
                line3 = "" + song.getFileExtension() + " \u2022 " + song.getDurationText();
            else {
                // An unrecognized setting produces the same text as "extension_duration_year".
                String year = context.getString(R.string.unknown);
                if (song.getYear() != 0)
                    year = song.getYearText();
                line3 = "" + song.getFileExtension() + " \u2022 " + song.getDurationText() + " \u2022 " + year;
            }

            // Positions are zero-based, so the first row gets "1". For layout 4 or 5 with
            // numbering turned on, a title "Intro" at position 0 becomes "1. Intro".
            String number = String.valueOf(position + 1);
            if (((viewType == 4) || (viewType == 5)) && settings.isNumbered(viewType))
                line1 = number + ". " + line1;

            holder.titleText.setText(line1);
            holder.artistText.setText(line2);
            holder.detailText.setText(line3);
            // The number text is always filled, but each layout block below decides separately
            // whether it is visible.
            holder.numberText.setText(number);

            // Layout 1
            if (viewType == 1) {
                // Layout 1 never shows artwork and has no clickable overlay, and its title always
                // stays on one line.
                holder.numberText.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(View.GONE);

                // Clickability and the foreground are reset explicitly in every layout, so a
                // recycled view never keeps an overlay from an earlier bind.
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleText.setSingleLine(true);
                holder.titleText.setMaxLines(1);
            }
            // Layout 2
            else if (viewType == 2) {
                holder.numberText.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);

                holder.circleImage.setClickable(settings.artClickable2);
                // The clickable overlay drawable is set as the foreground only while the art is
                // clickable, and is cleared to null otherwise.
                holder.circleImage.setForeground(settings.artClickable2 ? androidx.core.content.ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);

                // Compact mode overrides the multiline setting. For example, multiline2 true with
                // compactLayout false gives two title lines; with compactLayout true it gives one.
                holder.titleText.setSingleLine(!settings.multiline2 || compactLayout);
                holder.titleText.setMaxLines(settings.multiline2 && !compactLayout ? 2 : 1);
                // The line count hides the lower text lines. For example, lineCount2 of 1 hides
                // both, 2 shows only the artist line, and 3 or more shows both.
                holder.artistText.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
                holder.detailText.setVisibility(settings.lineCount2 >= 3 ? View.VISIBLE : View.GONE);
            }
            // Layout 3
            else if (viewType == 3) {
                holder.numberText.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);

                holder.circleImage.setClickable(settings.artClickable3);
                holder.circleImage.setForeground(settings.artClickable3 ? androidx.core.content.ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);

                // Same rules as layout 2, but with layout 3's own settings and its own overlay
                // drawable.
                holder.titleText.setSingleLine(!settings.multiline3 || compactLayout);
                holder.titleText.setMaxLines(settings.multiline3 && !compactLayout ? 2 : 1);
                holder.artistText.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
                holder.detailText.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
            }
            // Layout 4
            else if (viewType == 4) {
                // Layout 4 always shows the art and never shows the separate number view, because
                // any numbering goes into the title text instead.
                holder.numberText.setVisibility(View.GONE);
                holder.circleImage.setVisibility(View.VISIBLE);

                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                // Unlike layouts 2 and 3, compactLayout does not affect the title lines here.
                holder.titleText.setSingleLine(!settings.multiline4);
                holder.titleText.setMaxLines(settings.multiline4 ? 2 : 1);
                // The second line is shown only when the title is limited to one line and the line
                // count is at least 2. The detail line's visibility is not changed in this layout.
                holder.artistText.setVisibility(!settings.multiline4 && settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE);
            }

            // This applies to every layout, including fallback view types that skip the layout
            // blocks above.
            holder.extraSpacing.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);
        } catch (Exception e) {}

        try {
            // The label is shown only in compact mode and never in layout 4, but its text is still
            // computed below even when hidden.
            holder.extraText.setVisibility((viewType != 4 && compactLayout) ? View.VISIBLE : View.GONE);
            String extra = "";
            // The label text depends on the hosting activity; for any other host it stays empty,
            // which clears any text left from a recycled row.
            if (context instanceof ActivityMostPlayed)
                extra = MediaUtils.formatPlayCount(context, song.getPlayCount());
            else if (context instanceof ActivityRecentlyPlayed)
                extra = MediaUtils.formatLastPlayedTimeAgo(context,
                        (System.currentTimeMillis() - song.getLastPlayed()) / 1000);
            else if (context instanceof ActivityRecentlyAdded)
                extra = MediaUtils.formatAddedTimeAgo(context,
                        (System.currentTimeMillis() / 1000 - song.getDateAdded()));
            holder.extraText.setText(extra);
        } catch (Exception e) {}

        try {
            if (coloredTitles) {
                // Each host activity answers whether this song id is the current one. If it is,
                // the five text views get the playingSongColor set; if not, they get the songColor
                // set. Hosts not listed leave the colors unchanged.
                if (context instanceof ActivityArtistSongs) {
                    holder.titleText.setTextColor(((ActivityArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityGenreSongs) {
                    holder.titleText.setTextColor(((ActivityGenreSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityGenreSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityGenreSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityGenreSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityGenreSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityFolderSongs) {
                    holder.titleText.setTextColor(((ActivityFolderSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityFolderSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityFolderSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityFolderSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityFolderSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityRecentlyPlayed) {
                    holder.titleText.setTextColor(((ActivityRecentlyPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityRecentlyPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityRecentlyPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityRecentlyPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityRecentlyPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityMostPlayed) {
                    holder.titleText.setTextColor(((ActivityMostPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityMostPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityMostPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityMostPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityMostPlayed) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityRecentlyAdded) {
                    holder.titleText.setTextColor(((ActivityRecentlyAdded) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityRecentlyAdded) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityRecentlyAdded) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityRecentlyAdded) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityRecentlyAdded) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityYearSongs) {
                    // This host and the all-tracks host ask through isCurrentTrack rather than
                    // isCurrentSong, but the color choice works the same way.
                    holder.titleText.setTextColor(((ActivityYearSongs) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityYearSongs) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityYearSongs) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityYearSongs) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityYearSongs) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityComposerSongs) {
                    holder.titleText.setTextColor(((ActivityComposerSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityComposerSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityComposerSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityComposerSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityComposerSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityAlbumArtistSongs) {
                    holder.titleText.setTextColor(((ActivityAlbumArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityAlbumArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityAlbumArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityAlbumArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityAlbumArtistSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivitySearch) {
                    // The search host asks through isCurrentId, and the color choice works the
                    // same way.
                    holder.titleText.setTextColor(((ActivitySearch) context).isCurrentId(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivitySearch) context).isCurrentId(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivitySearch) context).isCurrentId(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivitySearch) context).isCurrentId(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivitySearch) context).isCurrentId(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                } else if (context instanceof ActivityAllTracks) {
                    holder.titleText.setTextColor(((ActivityAllTracks) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityAllTracks) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.detailText.setTextColor(((ActivityAllTracks) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityAllTracks) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.numberText.setTextColor(((ActivityAllTracks) context).isCurrentTrack(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                }
            }
        } catch (Exception e) {}

        try {
            if (loadArtwork) {
                // Created during getView, so it posts to the looper of the thread running getView,
                // which is where the view was bound.
                handler = new Handler();
                // The anonymous subclass replaces the task's run with a load of the song's artwork
                // followed by a post of the display step.
                AverageColorTask task = new AverageColorTask(context, song.getId(), song, useCache, circleArt, fullSizeArt, holder.circleImage, null) {
                    @Override
                    public void run() {
                        // The artwork is loaded inside run, that is, on whatever thread start runs
                        // the task on, and the bitmap is kept in the task's cover field for the
                        // posted step to use.
                        cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);
                        // The display step is posted back through the handler instead of touching
                        // the image view here, so the view is only updated on the handler's
                        // thread.
                        SongListAdapter.this.handler.post(new ArtworkDisplayTask(cover, songId, "", 0, imageView, null) {
                            @Override
                            public void run() {
                                try {
                                    // Skip if the recycled row now shows another song
                                    if (songId == finalHolder.songId) {
                                        if (this.bitmap != null) {
                                            imageView.setImageBitmap(cover);
                                        }
                                        else {
                                            // When there is no bitmap, the bundled placeholder is
                                            // set, so a recycled row does not keep artwork from a
                                            // song it no longer shows.
                                            imageView.setImageResource(R.drawable.albumart_2);
                                        }
                                    }
                                } catch (Exception e) {}
                            }
                        });
                    }
                };
                // Starting the task returns immediately, so getView returns the row before its
                // artwork has been loaded.
                task.start();
            }
        } catch (Exception e) {}

        // A recycled row is returned as the same instance that was passed in, now rebound to the
        // song at this position.
        return v;
    }
}
