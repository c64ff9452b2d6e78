/*
 * Adapts a list of Album objects into rows drawn in one of five layouts picked by viewType, with
 * the text lines chosen by DisplaySettings. getView reuses recycled rows through a SongViewHolder
 * tag and fills in title, second and third lines and per-layout visibility. When the context is
 * one of the multi-select album screens, it asks that screen whether the album is selected and
 * sets the row highlight to match. With loadArtwork on, it starts a task that computes the cover
 * and its dominant colour, then posts the display step through a Handler. That step compares the
 * holder's current firstTrackId so late results do not land on a row already rebound to another
 * album.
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

import app.model.Album;
import app.model.DisplaySettings;
import app.model.SongViewHolder;
import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;
import java.util.Locale;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityMultiSelectAlbumArtistAlbums;
import renvania.musicplayer.ActivityMultiSelectAlbums;
import renvania.musicplayer.ActivityMultiSelectArtistAlbums;
import renvania.musicplayer.ActivityMultiSelectComposerAlbums;
import renvania.musicplayer.ActivityMultiSelectGenreAlbums;
import renvania.musicplayer.ActivityMultiSelectSearchAlbums;
import renvania.musicplayer.ActivityMultiSelectYearAlbums;

public class AlbumListAdapter2 extends BaseAdapter {

    Context context;
    /**
     * Raw list whose elements getView and getItemId cast to Album; a null list is reported as zero
     * rows by getCount.
     */
    ArrayList albums;
    DisplaySettings settings;
    /**
     * Picks the row layout, from list_item_album_1 to list_item_album_5, and the visibility rules
     * in getView; values outside 1–5 inflate layout 5 but skip every per-type visibility branch.
     */
    int viewType;
    LayoutInflater inflater;
    boolean showMenu, showBorder, circleImages, loadArtwork, showRightSpacing;
    /**
     * Reassigned on each bind that loads artwork, so the artwork task reads whichever Handler the
     * latest bind stored at the moment it posts.
     */
    Handler handler;

    /**
     * Stores the row options and builds the LayoutInflater once from the context, so getView does
     * not look it up for each row.
     */
    public AlbumListAdapter2(Context context, ArrayList albums, int viewType, DisplaySettings settings, boolean circleImages, boolean showMenu, boolean showBorder, boolean loadArtwork, boolean showRightSpacing) {
        this.albums = albums;
        this.context = context;
        this.viewType = viewType;
        this.settings = settings;
        this.circleImages = circleImages;
        this.showMenu = showMenu;
        this.showBorder = showBorder;
        this.loadArtwork = loadArtwork;
        this.showRightSpacing = showRightSpacing;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing, so the list can be shown before albums
        // are loaded.
        if (albums == null) {
            return 0;
        } else {
            return albums.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids come from Album.getId; a position outside 0..size-1 gives -1 instead of throwing.
        if (i >= 0 && i < albums.size()) {
            return ((Album) albums.get(i)).getId();
        }
        return -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SongViewHolder holder;
        View view1 = null;
        // Inflates only when there is no recycled row. Layouts 5 and any unknown viewType share
        // list_item_album_5, and inflating with a null parent leaves sizing to the list.
        if (view == null) {
            if (viewType == 1) {
                view1 = inflater.inflate(R.layout.list_item_album_1, null);
            } else if (viewType == 2) {
                view1 = inflater.inflate(R.layout.list_item_album_2, null);
            } else if (viewType == 3) {
                view1 = inflater.inflate(R.layout.list_item_album_3, null);
            } else if (viewType == 4) {

                view1 = inflater.inflate(R.layout.list_item_album_4, null);
            } else if (viewType == 5) {
                view1 = inflater.inflate(R.layout.list_item_album_5, null);
            } else {
                view1 = inflater.inflate(R.layout.list_item_album_5, null);
            }
            holder = new SongViewHolder();
            holder.titleText = (TextView) view1.findViewById(R.id.txt1);
            holder.artistText = (TextView) view1.findViewById(R.id.txt2);
            holder.infoText = (TextView) view1.findViewById(R.id.txt3);
            holder.durationText = (TextView) view1.findViewById(R.id.txt4);
            holder.trackNumText = (TextView) view1.findViewById(R.id.txt5);
            holder.textContainer = (LinearLayout) view1.findViewById(R.id.txt_container);
            holder.root = (FrameLayout) view1.findViewById(R.id.root);
            holder.circleImage = (ImageView) (view1.findViewById(R.id.circle_img1));
            holder.menuButton = (ImageView) (view1.findViewById(R.id.menu_button));
            holder.extraSpacingRight = (LinearLayout) (view1.findViewById(R.id.extra_spacing_right));
            holder.selector = (LinearLayout) (view1.findViewById(R.id.selector));
            holder.checkBoxImage = (ImageView) (view1.findViewById(R.id.check_box_img));


            // The same holder is tagged on the row, the image and the menu button, so code holding
            // any of these views reaches it through getTag.
            holder.circleImage.setTag(holder);
            holder.menuButton.setTag(holder);
            view1.setTag(holder);
        } else {
            view1 = view;
            // Assumes the recycled view carries a SongViewHolder tag, which holds for rows
            // inflated by this adapter.
            holder = (SongViewHolder) view.getTag();
        }

        Album album = (Album) albums.get(i);

        try {

            // id and albumId both take the album id. firstTrackId is the value the artwork step
            // later compares against to detect recycling.
            holder.id = album.getId();
            holder.firstTrackId = album.getFirstTrackId();
            holder.albumId = album.getId();
            holder.albumName = album.getName();
            holder.artistName = album.getArtist();

            String trackCount = "";
            // A count of exactly 1 uses the singular string; any other count, including 0, is
            // formatted into this_many_tracks with the default locale.
            if (album.getTrackCount() == 1) {
                trackCount = context.getString(R.string.one_track);
            } else {
                trackCount = String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), album.getTrackCount());
            }
            String year = "";
            // A max year of 0 is shown as the unknown string, not as "0".
            if (album.getMaxYear() == 0) {
                year = context.getString(R.string.unknown);
            } else {
                year = String.valueOf(album.getMaxYear());
            }

            String albumName = album.getName();
            String artistName = "";
            if (settings.getLine2Field(viewType).equals("artist")) {
                artistName = album.getArtist();
            } else if (settings.getLine2Field(viewType).equals("composer")) {
                artistName = album.getFirstComposer();
            } else if (settings.getLine2Field(viewType).equals("album-artist")) {
                artistName = album.getFirstAlbumArtist();
            } else {
                artistName = album.getArtist();
            }

            String info = "";
            // Info types are matched exactly, and any other value gives the same result as "year".
            // Parts are joined with " • ", e.g. "year_tracks" gives year + " • " +
            // trackCount.
            if (settings.getLine3Field(viewType).equals("year")) {
                info = year;
            } else if (settings.getLine3Field(viewType).equals("year_tracks")) {
                info = year + " • " + trackCount;
            } else if (settings.getLine3Field(viewType).equals("year_tracks_duration")) {
                info = year + " • " + trackCount + " • " + album.getFormattedDuration();
            } else if (settings.getLine3Field(viewType).equals("year_genre")) {
                info = year + " • " + album.getFirstGenre();
            } else if (settings.getLine3Field(viewType).equals("tracks")) {
                info = trackCount;
            } else if (settings.getLine3Field(viewType).equals("tracks_genre")) {
                info = trackCount + " • " + album.getFirstGenre();
            } else if (settings.getLine3Field(viewType).equals("genre")) {
                info = album.getFirstGenre();
            } else {
                info = year;
            }


            // Starts from the 1-based position. For viewType 4 or 5 with numbering on, row 0 of an
            // album named Blue becomes "1. Blue"; otherwise the number is dropped and only the
            // name is used.
            String fullTitle = (i + 1) + "";

            if ((viewType == 4 || viewType == 5) && settings.isNumbered(viewType)) {
                fullTitle += ". " + albumName;
            } else {
                fullTitle = albumName;
            }

            holder.titleText.setText(fullTitle);
            holder.artistText.setText(artistName);
            holder.infoText.setText(info);
            // The position number is always written; each viewType branch below decides whether it
            // is visible.
            holder.trackNumText.setText((i + 1) + "");

            // Visibility is set again on every bind because a recycled row may hold the state of
            // an earlier album.
            if (viewType == 1) {
                // Layout 1 has no artwork, so the image is hidden and made unclickable and its
                // foreground is cleared.
                holder.trackNumText.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleText.setSingleLine(true);
                holder.titleText.setMaxLines(1);

                holder.menuButton.setVisibility(View.GONE);
            } else if (viewType == 2) {
                holder.trackNumText.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                // multiline2 lets the title wrap to two lines; otherwise it is held to one line.
                holder.titleText.setSingleLine(settings.multiline2 ? false : true);
                holder.titleText.setMaxLines(settings.multiline2 ? 2 : 1);
                // The artist line appears only when the layout is set to two or more lines.
                holder.artistText.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);



                holder.menuButton.setVisibility(View.GONE);
            } else if (viewType == 3) {
                holder.trackNumText.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleText.setSingleLine(settings.multiline3 ? false : true);
                holder.titleText.setMaxLines(settings.multiline3 ? 2 : 1);
                holder.artistText.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
                // The info line appears only when three or more lines are configured for layout 3.
                holder.infoText.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);



                holder.menuButton.setVisibility(View.GONE);
            } else if (viewType == 4) {

                // Layouts 4 and 5 always show artwork and never the separate track number, since
                // numbering goes into the title instead.
                holder.trackNumText.setVisibility(View.GONE);
                holder.circleImage.setVisibility(View.VISIBLE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleText.setSingleLine(settings.multiline4 ? false : true);
                holder.titleText.setMaxLines(settings.multiline4 ? 2 : 1);
                // The artist line is hidden when the title may wrap, even if lineCount4 asks for
                // two lines, so a two-line title replaces it.
                holder.artistText.setVisibility((!settings.multiline4 && settings.lineCount4 >= 2) ? View.VISIBLE : View.GONE);


                holder.menuButton.setVisibility(View.GONE);
            } else if (viewType == 5) {
                holder.trackNumText.setVisibility(View.GONE);
                holder.circleImage.setVisibility(View.VISIBLE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleText.setSingleLine(settings.multiline5 ? false : true);
                holder.titleText.setMaxLines(settings.multiline5 ? 2 : 1);
                holder.artistText.setVisibility((!settings.multiline5 && settings.lineCount5 >= 2) ? View.VISIBLE : View.GONE);


                holder.menuButton.setVisibility(View.GONE);
            }

            // Applies to every viewType, so the right spacer follows the constructor flag on all
            // layouts.
            holder.extraSpacingRight.setVisibility(showRightSpacing ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
        }

        try {
            if (viewType == 5) {
                // Layout 5 uses the absolute text colours; all other layouts use the song colours.
                holder.titleText.setTextColor(context.getResources().getColor(R.color.absoluteTextColor1));
                holder.artistText.setTextColor(context.getResources().getColor(R.color.absoluteTextColor2));
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.songColor1));
                holder.artistText.setTextColor(context.getResources().getColor(R.color.songColor2));
            }
            // highlight rows that are selected in the hosting multi-select screen
            if (context instanceof ActivityMultiSelectAlbums) {

                // A selected row gets multiSelectedColor2 on layout 5, the z_view_bk14 drawable on
                // layout 4 and multiSelectedColor otherwise; unselected rows get
                // multiUnselectedColor. Selection is looked up by album name and artist, so two
                // albums sharing both show the same state.
                holder.selector.setBackgroundResource(((ActivityMultiSelectAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? ((viewType == 5) ? R.color.multiSelectedColor2 : ((viewType == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor)) : R.color.multiUnselectedColor);
                // The check-box image follows the same selection test as the background.
                holder.checkBoxImage.setVisibility(((ActivityMultiSelectAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? View.VISIBLE : View.GONE);
            } else if (context instanceof ActivityMultiSelectSearchAlbums) {

                holder.selector.setBackgroundResource(((ActivityMultiSelectSearchAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? ((viewType == 5) ? R.color.multiSelectedColor2 : ((viewType == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor)) : R.color.multiUnselectedColor);
                holder.checkBoxImage.setVisibility(((ActivityMultiSelectSearchAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? View.VISIBLE : View.GONE);
            } else if (context instanceof ActivityMultiSelectArtistAlbums) {

                holder.selector.setBackgroundResource(((ActivityMultiSelectArtistAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? ((viewType == 5) ? R.color.multiSelectedColor2 : ((viewType == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor)) : R.color.multiUnselectedColor);
                holder.checkBoxImage.setVisibility(((ActivityMultiSelectArtistAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? View.VISIBLE : View.GONE);
            } else if (context instanceof ActivityMultiSelectGenreAlbums) {

                holder.selector.setBackgroundResource(((ActivityMultiSelectGenreAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? ((viewType == 5) ? R.color.multiSelectedColor2 : ((viewType == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor)) : R.color.multiUnselectedColor);
                holder.checkBoxImage.setVisibility(((ActivityMultiSelectGenreAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? View.VISIBLE : View.GONE);
            } else if (context instanceof ActivityMultiSelectYearAlbums) {

                holder.selector.setBackgroundResource(((ActivityMultiSelectYearAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? ((viewType == 5) ? R.color.multiSelectedColor2 : ((viewType == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor)) : R.color.multiUnselectedColor);
                holder.checkBoxImage.setVisibility(((ActivityMultiSelectYearAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? View.VISIBLE : View.GONE);
            } else if (context instanceof ActivityMultiSelectComposerAlbums) {

                // The composer screen exposes its test as isSelected, not isAlbumSelected, but it
                // takes the same name and artist arguments.
                holder.selector.setBackgroundResource(((ActivityMultiSelectComposerAlbums) context).isSelected(album.getName(), album.getArtist()) ? ((viewType == 5) ? R.color.multiSelectedColor2 : ((viewType == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor)) : R.color.multiUnselectedColor);
                holder.checkBoxImage.setVisibility(((ActivityMultiSelectComposerAlbums) context).isSelected(album.getName(), album.getArtist()) ? View.VISIBLE : View.GONE);
            } else if (context instanceof ActivityMultiSelectAlbumArtistAlbums) {

                // A context that matches none of these screens leaves the selector background and
                // check box as the recycled row had them.
                holder.selector.setBackgroundResource(((ActivityMultiSelectAlbumArtistAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? ((viewType == 5) ? R.color.multiSelectedColor2 : ((viewType == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor)) : R.color.multiUnselectedColor);
                holder.checkBoxImage.setVisibility(((ActivityMultiSelectAlbumArtistAlbums) context).isAlbumSelected(album.getName(), album.getArtist()) ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
        }
        try {
            // Without loadArtwork the image keeps whatever bitmap the recycled row held.
            if (loadArtwork) {

                // The no-argument Handler binds to the Looper of the thread calling getView, so
                // the display step runs on that thread.
                handler = new Handler();
                // The holder object is shared with whatever album the row is later rebound to.
                // Reading its firstTrackId at post time therefore reflects the current binding,
                // not the one that started this task.
                final SongViewHolder holderRef = holder;
                // load the artwork in the background, then apply it on the UI thread
                new AverageColorTask(context, album.getFirstTrackId(), album.getTrack(0), circleImages, showMenu, showBorder, holder.circleImage, holder.textContainer) {
                    @Override
                    public void run() {
                        // Runs once start() is called. It loads the cover for the task's song id
                        // and track using the flags passed to the constructor, then reduces it to
                        // one dominant colour for the layout 5 background.
                        cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);
                        color = dominantColor(cover);
                        // Moves the display step to the Handler's thread, since the image and
                        // container views are touched there; songId becomes the task's id used in
                        // the recycling check.
                        handler.post(new ArtworkDisplayTask(cover, songId, "", color, imageView, container) {
                            @Override
                            public void run() {
                                try {
                                    // skip if the row has been recycled for another album meanwhile
                                    if (id == holderRef.firstTrackId) {

                                        // A null cover falls back to the albumart_2 placeholder,
                                        // so a rebound row does not keep the previous album's
                                        // picture.
                                        if (bitmap != null) {

                                            imageView.setImageBitmap(bitmap);
                                        } else {
                                            imageView.setImageResource(R.drawable.albumart_2);
                                        }
                                        // Only layout 5 tints the text container with the dominant
                                        // colour; other layouts clear the background so no earlier
                                        // tint remains.
                                        if (viewType == 5) {
                                            container.setBackgroundColor(color);
                                        } else {
                                            container.setBackground(null);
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
        // The row is returned even if a binding step threw, so the list still gets a view for
        // every position.
        return view1;
    }

}
