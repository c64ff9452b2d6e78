/*
 * Binds a list of TrackRow entries to Android list rows, where each row is either a track
 * (tRow.isSelected() true) or a folder (false). getView inflates one of four layouts chosen by
 * displayMode and caches the child views in a SongViewHolder kept as the view's tag. It then fills
 * the text from songSettings for tracks or albumSettings for folders, and sets per-mode
 * visibility. When the context is ActivityMultiSelectHFiles it also applies the playing and
 * multi-selection look, and finally sets the artwork. Track art is loaded by an AverageColorTask
 * whose result is posted back through a Handler and drawn only if the holder still carries the
 * same songId.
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
import app.model.SongViewHolder;
import app.model.TrackRow;
import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;
import java.util.Locale;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityMultiSelectHFiles;

public class FileListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and read strings and colours; when it is an ActivityMultiSelectHFiles
     * it also answers the playing-track and selection questions in getView.
     */
    Context context;
    /**
     * Raw list that must hold only TrackRow objects; the constructor keeps the caller's reference
     * and getView reads it by position.
     */
    ArrayList items;
    /**
     * Chooses the row layout (1 to 4, any other value uses the mode-2 layout) and which per-mode
     * settings apply; modes 4 and 5 also allow a number before the title.
     */
    int displayMode;

    /**
     * Replaced on each bind that loads art; the loader posts its display step through it so the
     * ImageView is updated on the thread that ran getView.
     */
    Handler handler;

    LayoutInflater inflater;
    /**
     * Field choices and per-mode flags for track rows; albumSettings plays the same role for
     * folder rows.
     */
    DisplaySettings songSettings;
    DisplaySettings albumSettings;
    /**
     * Passed unchanged to AverageColorTask together with roundedArt and circleArt.
     */
    boolean cacheEnabled;
    /**
     * When true, track rows get the playing or normal text colours and folder rows are reset to
     * the normal colours.
     */
    boolean highlightPlaying;
    /**
     * When false, track rows show the albumart_2 placeholder and no loader is started.
     */
    boolean showArt;
    /**
     * Shows or hides the extra_spacing_right view on each row whose text binding finished without
     * an exception.
     */
    boolean showExtraSpacing;
    boolean roundedArt;
    boolean circleArt;

    /**
     * Only stores its arguments and builds the inflater once from context; nothing is validated
     * here.
     */
    public FileListAdapter(Context context,ArrayList items,int displayMode,DisplaySettings songSettings,DisplaySettings albumSettings,boolean cacheEnabled,boolean roundedArt,boolean circleArt,boolean highlightPlaying,boolean showArt,boolean showExtraSpacing ) {
        this.items=items;
        this.context = context;
        this.displayMode = displayMode;
        this.songSettings = songSettings;
        this.albumSettings = albumSettings;
        this.cacheEnabled = cacheEnabled;
        this.roundedArt = roundedArt;
        this.circleArt = circleArt;
        this.highlightPlaying = highlightPlaying;
        this.showArt = showArt;
        this.showExtraSpacing = showExtraSpacing;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads items directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id; positions outside the list give -1.
        if (position < 0 || position >= items.size())
            return -1;
        return position;
    }

    /**
     * new Handler() further down needs a Looper on the calling thread, which holds when Android
     * calls getView on the UI thread.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {

        View songView;
        SongViewHolder songHolder = null;
        //map to song layout
        if (convertView == null) {
            // The layout is chosen only when a view is inflated; a recycled convertView keeps the
            // layout it was built with, so displayMode has to stay fixed while these views are
            // reused.
            if (displayMode==1) {
                songView = inflater.inflate(R.layout.list_item_file_1, null);
            } else if (displayMode==2) {
                songView = inflater.inflate(R.layout.list_item_file_2, null);
            } else if (displayMode==3) {
                songView = inflater.inflate(R.layout.list_item_file_3, null);
            } else if (displayMode==4) {
                songView = inflater.inflate(R.layout.list_item_file_4, null);

            } else
                songView = inflater.inflate(R.layout.list_item_file_2, null);
            //get views
            songHolder = new SongViewHolder();
            // Child lookups run once per inflated view; the holder then carries them through every
            // later rebind of that view.
            songHolder.titleView = (TextView) songView.findViewById(R.id.txt1);
            songHolder.subtitleView = (TextView) songView.findViewById(R.id.txt2);
            songHolder.detailView = (TextView) songView.findViewById(R.id.txt3);
            songHolder.durationView = (TextView) songView.findViewById(R.id.txt4);
            songHolder.positionView = (TextView) songView.findViewById(R.id.txt5);
            songHolder.rootView = (FrameLayout) songView.findViewById(R.id.root);
            songHolder.circleImage = (ImageView) songView.findViewById(R.id.circle_img1);
            songHolder.selectorView = (LinearLayout) songView.findViewById(R.id.selector);
            songHolder.menuButton = (ImageView) songView.findViewById(R.id.menu_button);
            songHolder.extraSpacingView = (LinearLayout) songView.findViewById(R.id.extra_spacing_right);
            songHolder.checkBox = (ImageView) songView.findViewById(R.id.check_box_img);

            // The holder is also tagged on circleImage and menuButton so code that receives one of
            // these views can reach the row's ids and path.
            songHolder.circleImage.setTag(songHolder);
            songHolder.menuButton.setTag(songHolder);
            songView.setTag(songHolder);
        }
        else {
            //recycle old view
            songView=convertView;
            // Relies on convertView having been built by this adapter, so its tag is a
            // SongViewHolder.
            songHolder=(SongViewHolder)convertView.getTag();
        }

        // This cast runs outside the try blocks, so an element that is not a TrackRow throws out
        // of getView.
        TrackRow tRow=(TrackRow)items.get(position);
        // Exceptions while filling text and visibility are caught below; the row can then be left
        // partly updated, but art loading still runs and the view is still returned.
        try {

            // isSelected() splits track rows (true) from folder rows (false); the same test drives
            // the colour and art steps below.
            if (tRow.isSelected()) {

                //get song ids
                long currSong= tRow.getTrack().getId();
                long currAlbum= tRow.getTrack().getAlbumId();

                // The art callback compares its songId with this value to drop results that arrive
                // after the view was rebound to another row.
                songHolder.songId = currSong;
                songHolder.albumId = currAlbum;
                songHolder.path=tRow.getSubtitle();
                songHolder.isSong=tRow.isSelected();

                String currTitle = "";
                String currSubtitle = "";
                String currDetail = "";
                // Uses the track's own position plus one, e.g. getPosition() 0 gives "1"; folder
                // rows use the adapter position instead.
                String currPosition = String.valueOf(tRow.getPosition() + 1);

                // Each of the three lines maps a setting name to one track field; an unrecognised
                // name falls back to the title, the artist names, or the extension-duration-year
                // text respectively.
                if (songSettings.getLine1Field(displayMode).equals("title")) {
                    currTitle = tRow.getTrack().getTitle();
                } else if (songSettings.getLine1Field(displayMode).equals("filename")) {
                    currTitle = tRow.getTrack().getFileName();
                } else {
                    currTitle = tRow.getTrack().getTitle();
                }

                //subtitle
                if (songSettings.getLine2Field(displayMode).equals("artist")) {
                    currSubtitle = tRow.getTrack().getArtistNames();
                } else if (songSettings.getLine2Field(displayMode).equals("title")) {
                    currSubtitle = tRow.getTrack().getTitle();
                } else if (songSettings.getLine2Field(displayMode).equals("filename")) {
                    currSubtitle = tRow.getTrack().getFileName();
                } else if (songSettings.getLine2Field(displayMode).equals("composer")) {
                    currSubtitle = tRow.getTrack().getComposer();
                } else if (songSettings.getLine2Field(displayMode).equals("album-artist")) {
                    currSubtitle = tRow.getTrack().getAlbumArtist();
                } else if (songSettings.getLine2Field(displayMode).equals("album")) {
                    currSubtitle = tRow.getTrack().getAlbum();
                } else {
                    currSubtitle = tRow.getTrack().getArtistNames();
                }
                //detail
                if (songSettings.getLine3Field(displayMode).equals("extension_duration_year")) {
                    // Joins extension, duration and year with bullet separators; a year of 0 is
                    // shown as the unknown string, giving "<extension> • <duration> • <unknown>".
                    // The final else builds the same text.
                    currDetail = tRow.getTrack().getFileExtension() + " \u2022 " + tRow.getTrack().getDurationText() + " \u2022 " + (tRow.getTrack().getYear() == 0 ? context.getString(R.string.unknown) : tRow.getTrack().getYearText());
                } else if (songSettings.getLine3Field(displayMode).equals("filename")) {
                    currDetail = tRow.getTrack().getFileName();
                } else if (songSettings.getLine3Field(displayMode).equals("artist")) {
                    currDetail = tRow.getTrack().getArtistNames();
                } else if (songSettings.getLine3Field(displayMode).equals("composer")) {
                    currDetail = tRow.getTrack().getComposer();
                } else if (songSettings.getLine3Field(displayMode).equals("album-artist")) {
                    currDetail = tRow.getTrack().getAlbumArtist();
                } else if (songSettings.getLine3Field(displayMode).equals("album")) {
                    currDetail = tRow.getTrack().getAlbum();
                } else if (songSettings.getLine3Field(displayMode).equals("genre")) {
                    currDetail = tRow.getTrack().getGenre();
                } else if (songSettings.getLine3Field(displayMode).equals("duration_year")) {
                    // Same year rule as above, without the file extension.
                    currDetail = tRow.getTrack().getDurationText()+ " \u2022 " + (tRow.getTrack().getYear() == 0 ? context.getString(R.string.unknown) : tRow.getTrack().getYearText());
                } else if (songSettings.getLine3Field(displayMode).equals("extension_duration")) {
                    currDetail = tRow.getTrack().getFileExtension() + " \u2022 " + tRow.getTrack().getDurationText();
                } else {
                    currDetail = tRow.getTrack().getFileExtension() + " \u2022 " + tRow.getTrack().getDurationText() + " \u2022 " + (tRow.getTrack().getYear() == 0 ? context.getString(R.string.unknown) : tRow.getTrack().getYearText());
                }

                //add position in front of title
                if (displayMode == 4 || displayMode == 5) {
                    if (songSettings.isNumbered(displayMode)) {
                        // Only modes 4 and 5 prefix the number, and only when isNumbered is set
                        // for that mode; position "3" and title "Intro" give "3. Intro".
                        currTitle = currPosition + ". " + currTitle;
                    }
                }

                songHolder.titleView.setText(currTitle);
                songHolder.subtitleView.setText(currSubtitle);
                songHolder.detailView.setText(currDetail);
                // positionView receives the number in every mode; the visibility below decides
                // whether it shows.
                songHolder.positionView.setText(currPosition);

                // Visibility is set on each bind because a recycled view keeps its previous row's
                // state; only modes 1 to 4 have a branch here, so in other modes the views keep
                // whatever visibility they had.
                if (displayMode == 1) {
                    songHolder.positionView.setVisibility(songSettings.showNumber1 ? View.VISIBLE : View.GONE);
                    songHolder.circleImage.setVisibility(View.GONE);
                    //disable click feedback for this viewType
                    songHolder.circleImage.setClickable(false);
                    songHolder.circleImage.setForeground(null);

                    // Mode 1 is a fixed one-line title with no art and no menu button.
                    songHolder.titleView.setSingleLine(true);
                    songHolder.titleView.setMaxLines(1);

                    songHolder.menuButton.setVisibility(View.GONE);
                } else if (displayMode == 2) {
                    songHolder.positionView.setVisibility(songSettings.showNumber2 ? View.VISIBLE : View.GONE);
                    songHolder.circleImage.setVisibility(songSettings.showArt2 ? View.VISIBLE : View.GONE);
                    //disable click feedback for this viewType
                    songHolder.circleImage.setClickable(false);
                    songHolder.circleImage.setForeground(null);

                    //optional 2nd row
                    songHolder.titleView.setSingleLine(!songSettings.multiline2);
                    songHolder.titleView.setMaxLines(songSettings.multiline2 ? 2 : 1);
                    // Mode 2 shows the subtitle when lineCount2 is 2 or more and leaves
                    // detailView's visibility as it was.
                    songHolder.subtitleView.setVisibility(songSettings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);

                    songHolder.menuButton.setVisibility(View.GONE);
                }
                else if (displayMode == 3) {
                    songHolder.positionView.setVisibility(songSettings.showNumber3 ? View.VISIBLE : View.GONE);
                    songHolder.circleImage.setVisibility(songSettings.showArt3 ? View.VISIBLE : View.GONE);
                    //disable click feedback for this viewType
                    songHolder.circleImage.setClickable(false);
                    songHolder.circleImage.setForeground(null);

                    //optional 2nd row
                    songHolder.titleView.setSingleLine(!songSettings.multiline3);
                    songHolder.titleView.setMaxLines(songSettings.multiline3 ? 2 : 1);
                    // Mode 3 shows the subtitle at lineCount3 of 2 or more and the detail at 3 or
                    // more, e.g. lineCount3 2 shows title and subtitle only.
                    songHolder.subtitleView.setVisibility(songSettings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
                    songHolder.detailView.setVisibility(songSettings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);

                    songHolder.menuButton.setVisibility(View.GONE);
                }
                else if (displayMode == 4) {
                    songHolder.positionView.setVisibility(View.GONE);
                    songHolder.circleImage.setVisibility(View.VISIBLE);
                    //disable click feedback for this viewType
                    songHolder.circleImage.setClickable(false);
                    songHolder.circleImage.setForeground(null);

                    //optional 2nd row
                    songHolder.titleView.setSingleLine(!songSettings.multiline4);
                    songHolder.titleView.setMaxLines(songSettings.multiline4 ? 2 : 1);
                    // In mode 4 a two-line title hides the subtitle even when lineCount4 is 2 or
                    // more.
                    songHolder.subtitleView.setVisibility(!songSettings.multiline4 && songSettings.lineCount4 >= 2 ? View.VISIBLE : View.GONE);

                    songHolder.menuButton.setVisibility(View.GONE);
                }
            }
            else {
                //folder row: it has no song or album id
                long folderId = -2;
                // Folder rows store -2 for both ids, so a pending artwork result for a track id
                // does not match and is not drawn into a view that now shows a folder.
                songHolder.songId = folderId;
                long currAlbum = -2;
                songHolder.albumId = currAlbum;
                songHolder.path=tRow.getSubtitle();
                songHolder.isSong=tRow.isSelected();

                String currTitle = "";
                String currSubtitle = "";
                String currDetail = "";
                // getRank() feeds the track-count text and getCount() the album-count text; a
                // value of 1 picks the singular string, otherwise e.g. getRank() 5 formats
                // this_many_tracks with 5 in the default locale.
                String currRank = tRow.getRank() == 1 ? context.getString(R.string.one_track) : String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), tRow.getRank());
                String currCount = tRow.getCount() == 1 ? context.getString(R.string.one_album) : String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), tRow.getCount());
                // Unlike track rows, the number here is the adapter position plus one.
                String currPosition = String.valueOf(position + 1);

                if (albumSettings.getLine1Field(displayMode).equals("name"))
                    currTitle = tRow.getTitle();
                else if (albumSettings.getLine1Field(displayMode).equals("path"))
                    currTitle = tRow.getSubtitle();
                else
                    currTitle = tRow.getTitle();

                //subtitle
                if (albumSettings.getLine2Field(displayMode).equals("path"))
                    currSubtitle = tRow.getSubtitle();
                else if (albumSettings.getLine2Field(displayMode).equals("tracks_albums"))
                    currSubtitle = currRank + " \u2022 " + currCount;
                else if (albumSettings.getLine2Field(displayMode).equals("tracks_albums_duration"))
                    currSubtitle = currRank + " \u2022 " + currCount + " \u2022 " + tRow.getFormattedDuration();
                else if (albumSettings.getLine2Field(displayMode).equals("duration"))
                    currSubtitle = tRow.getFormattedDuration();
                else
                    currSubtitle = tRow.getSubtitle();

                //detail
                if (albumSettings.getLine3Field(displayMode).equals("tracks_albums"))
                    currDetail = currRank + " \u2022 " + currCount;
                else if (albumSettings.getLine3Field(displayMode).equals("tracks_albums_duration"))
                    currDetail = currRank + " \u2022 " + currCount + " \u2022 " + tRow.getFormattedDuration();
                else if (albumSettings.getLine3Field(displayMode).equals("duration"))
                    currDetail = tRow.getFormattedDuration();
                else
                    currDetail = currRank + " \u2022 " + currCount;

                //add position in front of title
                if (displayMode == 4 || displayMode == 5) {
                    // Same numbering rule as for track rows, read from albumSettings.
                    if (albumSettings.isNumbered(displayMode)) {
                        currTitle = currPosition + ". " + currTitle;
                    }
                }

                songHolder.titleView.setText(currTitle);
                songHolder.subtitleView.setText(currSubtitle);
                songHolder.detailView.setText(currDetail);
                songHolder.positionView.setText(currPosition);

                // Same per-mode visibility rules as for track rows, read from albumSettings
                // instead of songSettings.
                if (displayMode == 1) {
                    songHolder.positionView.setVisibility(albumSettings.showNumber1 ? View.VISIBLE : View.GONE);
                    songHolder.circleImage.setVisibility(View.GONE);
                    //disable click feedback for this viewType
                    songHolder.circleImage.setClickable(false);
                    songHolder.circleImage.setForeground(null);

                    songHolder.titleView.setSingleLine(true);
                    songHolder.titleView.setMaxLines(1);

                    songHolder.menuButton.setVisibility(View.GONE);
                } else if (displayMode == 2) {
                    songHolder.positionView.setVisibility(albumSettings.showNumber2 ? View.VISIBLE : View.GONE);
                    songHolder.circleImage.setVisibility(albumSettings.showArt2 ? View.VISIBLE : View.GONE);
                    //disable click feedback for this viewType
                    songHolder.circleImage.setClickable(false);
                    songHolder.circleImage.setForeground(null);

                    //optional 2nd row
                    songHolder.titleView.setSingleLine(!albumSettings.multiline2);
                    songHolder.titleView.setMaxLines(albumSettings.multiline2 ? 2 : 1);
                    songHolder.subtitleView.setVisibility(albumSettings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);

                    songHolder.menuButton.setVisibility(View.GONE);
                }
                else if (displayMode == 3) {
                    songHolder.positionView.setVisibility(albumSettings.showNumber3 ? View.VISIBLE : View.GONE);
                    songHolder.circleImage.setVisibility(albumSettings.showArt3 ? View.VISIBLE : View.GONE);
                    //disable click feedback for this viewType
                    songHolder.circleImage.setClickable(false);
                    songHolder.circleImage.setForeground(null);

                    //optional 2nd row
                    songHolder.titleView.setSingleLine(!albumSettings.multiline3);
                    songHolder.titleView.setMaxLines(albumSettings.multiline3 ? 2 : 1);
                    songHolder.subtitleView.setVisibility(albumSettings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
                    songHolder.detailView.setVisibility(albumSettings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);

                    songHolder.menuButton.setVisibility(View.GONE);
                }
                else if (displayMode == 4) {
                    songHolder.positionView.setVisibility(View.GONE);
                    songHolder.circleImage.setVisibility(View.VISIBLE);
                    //disable click feedback for this viewType
                    songHolder.circleImage.setClickable(false);
                    songHolder.circleImage.setForeground(null);

                    //optional 2nd row
                    songHolder.titleView.setSingleLine(!albumSettings.multiline4);
                    songHolder.titleView.setMaxLines(albumSettings.multiline4 ? 2 : 1);
                    songHolder.subtitleView.setVisibility(!albumSettings.multiline4 && albumSettings.lineCount4 >= 2 ? View.VISIBLE : View.GONE);

                    songHolder.menuButton.setVisibility(View.GONE);
                }
            }

            // Applied to both row kinds after their mode branch.
            songHolder.extraSpacingView.setVisibility((showExtraSpacing) ? View.VISIBLE : View.GONE);

        }
        catch(Exception ignored){
        }


        //highlight the playing track and mark multi-selected tracks
        try {
            // Track rows are coloured only when the context is ActivityMultiSelectHFiles; folder
            // rows get the normal colours below. isCurrentTrack picks the playing colour or the
            // normal colour for each of the five text views.
            if(highlightPlaying && tRow.isSelected()) {
                if(context instanceof ActivityMultiSelectHFiles) {
                    songHolder.titleView.setTextColor(((ActivityMultiSelectHFiles) context).isCurrentTrack(tRow.getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    songHolder.subtitleView.setTextColor(((ActivityMultiSelectHFiles) context).isCurrentTrack(tRow.getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    songHolder.detailView.setTextColor(((ActivityMultiSelectHFiles) context).isCurrentTrack(tRow.getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    songHolder.durationView.setTextColor(((ActivityMultiSelectHFiles) context).isCurrentTrack(tRow.getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    songHolder.positionView.setTextColor(((ActivityMultiSelectHFiles) context).isCurrentTrack(tRow.getTrack().getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                }
            }

            if(tRow.isSelected()) {
                if (context instanceof ActivityMultiSelectHFiles) {
                    // A selected track gets z_view_bk14 in mode 4 and the selected colour in other
                    // modes. The check mark shows only for selected tracks, and folder rows are
                    // reset to the unselected look below.
                    songHolder.selectorView.setBackgroundResource(((ActivityMultiSelectHFiles)context).isSelected(tRow.getTrack().getId()) ? (displayMode==4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
                    songHolder.checkBox.setVisibility(((ActivityMultiSelectHFiles)context).isSelected(tRow.getTrack().getId()) ?  View.VISIBLE : View.GONE);
                }
            } else {
                // Reset on each folder bind because a recycled view may last have shown a selected
                // or playing track.
                songHolder.selectorView.setBackgroundResource(R.color.multiUnselectedColor);
                songHolder.checkBox.setVisibility(View.GONE);
                if (highlightPlaying) {
                    songHolder.titleView.setTextColor(context.getResources().getColor(R.color.songColor1));
                    songHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.songColor2));
                    songHolder.detailView.setTextColor(context.getResources().getColor(R.color.songColor3));
                    songHolder.durationView.setTextColor(context.getResources().getColor(R.color.songColor4));
                    songHolder.positionView.setTextColor(context.getResources().getColor(R.color.songColor5));
                }
            }
        }
        catch(Exception ignored){
        }

        //get art
        try {
            // Folder rows get folder_art_1 at once and start no loader.
            if (!tRow.isSelected()) {
                songHolder.circleImage.setImageResource(R.drawable.folder_art_1);
            } else {
                if (!showArt)
                    songHolder.circleImage.setImageResource(R.drawable.albumart_2);
                else {
                    //set art async
                    handler = new Handler();
                    // Final copy so the posted callback reads the holder's songId at display time,
                    // not at request time.
                    final SongViewHolder capturedHolder = songHolder;

                    AverageColorTask A_CT = new AverageColorTask(context, tRow.getTrack().getId(), tRow.getTrack(), cacheEnabled, roundedArt, circleArt, songHolder.circleImage, null) {
                        @Override
                        public void run() {
                            // The loader's run() fetches the artwork from its own fields, then
                            // hands the bitmap to ArtworkDisplayTask through the handler, because
                            // Android views may only be changed on the thread that created them.
                            cover = MediaUtils.loadSongArtwork(context, songId,track,withArt, withTitle, withAlbum);

                            // Example: a view bound to song 42 and rebound to song 77 before 42's
                            // art arrives now holds songId 77, so the posted check skips the
                            // bitmap for 42.
                            FileListAdapter.this.handler.post(
                                    new ArtworkDisplayTask(cover, songId, "", 0, imageView, null) {
                                        @Override
                                        public void run() {
                                            try {
                                                //only if the recycled view still shows the same song
                                                if (songId == capturedHolder.songId) {
                                                    // A null bitmap falls back to the albumart_2
                                                    // placeholder.
                                                    if (bitmap != null)
                                                        imageView.setImageBitmap(bitmap);
                                                    else
                                                        imageView.setImageResource(R.drawable.albumart_2);

                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                            );
                        }//end of run()
                    };
                    // Starts the loader; the image for this row is set later by the posted display
                    // step.
                    A_CT.start();
                }
            }
        }
        catch(Exception ignored){
        }

        // The same view is returned whether it was freshly inflated or recycled.
        return songView;
    }
}
