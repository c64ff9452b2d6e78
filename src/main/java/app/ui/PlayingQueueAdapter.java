/*
 * Binds Song rows for lists hosted by ActivityPlayingQueue or ActivityPlayingQueue2. Each row uses
 * one of four layouts and carries a remove button. The constructor fixes the layout type, the
 * DisplaySettings and the display flags. For each row, getView inflates or reuses a view, picks
 * three text lines from the settings' field keys and applies per-layout visibility. It tints the
 * row if the host reports the song as current, and starts an AverageColorTask whose artwork is
 * delivered back through a Handler. The list must hold Song objects, because every element is cast
 * unchecked.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import app.model.DisplaySettings;
import app.model.Song;
import app.model.SongViewHolder;
import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityPlayingQueue;
import renvania.musicplayer.ActivityPlayingQueue2;

/**
 * Row identity is the list position. There is no stable per-song ID and no item lookup.
 */
public class PlayingQueueAdapter extends BaseAdapter {
    Context context;
    ArrayList items;
    LayoutInflater inflater;
    /**
     * Replaced on each bind that loads artwork. Every instance is made on the thread calling
     * getView, so the artwork task always posts to that thread, whichever instance it reads.
     */
    Handler handler;
    /**
     * Selects the row XML and the DisplaySettings fields used. Values 1 to 4 have dedicated
     * layouts, and anything else inflates layout 2.
     */
    int layoutType;
    DisplaySettings settings;
    /**
     * The first three flags only reach the artwork task. colorPlayingSong controls tinting,
     * loadArtwork controls artwork loading, and showExtraSpacing shows or hides the right-hand
     * spacer.
     */
    boolean showCircleArt, useRoundArt, showAlbumArt, colorPlayingSong, loadArtwork, showExtraSpacing;

    public PlayingQueueAdapter(Context context, ArrayList items, int layoutType, DisplaySettings settings,
                               boolean showCircleArt, boolean useRoundArt, boolean showAlbumArt, boolean colorPlayingSong, boolean loadArtwork, boolean showExtraSpacing) {
        this.items = items;
        this.context = context;
        this.layoutType = layoutType;
        this.settings = settings;
        this.showCircleArt = showCircleArt;
        this.useRoundArt = useRoundArt;
        this.showAlbumArt = showAlbumArt;
        this.colorPlayingSong = colorPlayingSong;
        this.loadArtwork = loadArtwork;
        this.showExtraSpacing = showExtraSpacing;
        this.inflater = LayoutInflater.from(context);
    }

  /**
   * get the size of items in our List that has been bounded 
   * with this Adapter
   * @return number of items
   */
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
        // Returns the position as the ID, or -1 outside the list. A null list would throw here
        // even though getCount tolerates it.
        return position >= 0 && position < items.size() ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
      	//SongViewHolder عشان نحفظ الview بتاعنا وده هيأدينا سرعه في الأداء باستخدام
      	//هنستخدمها بعد كده عشان نعمل الوصول للعناصر تبعنا بسهولة
        final SongViewHolder holder;
        // A row is inflated only when nothing can be recycled. Reused rows are rebound through the
        // holder kept in their tag.
        if (convertView == null) {
            if (layoutType == 1)
                view = inflater.inflate(R.layout.list_item_playing_song_1, null);
            else if (layoutType == 2)
                view = inflater.inflate(R.layout.list_item_playing_song_2, null);
            else if (layoutType == 3)
                view = inflater.inflate(R.layout.list_item_playing_song_3, null);
            else if (layoutType == 4)
                view = inflater.inflate(R.layout.list_item_playing_song_4, null);
            else
                view = inflater.inflate(R.layout.list_item_playing_song_2, null);
            // A null parent during inflation discards the root's layout params, so width
            // MATCH_PARENT and height WRAP_CONTENT are applied by hand.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new SongViewHolder();

          ///الموجود في الview تبعنا id حفظ الـ
            holder.titleText = view.findViewById(R.id.txt1);
            holder.artistText = view.findViewById(R.id.txt2);
            holder.durationText = view.findViewById(R.id.txt3);
            holder.extraText = view.findViewById(R.id.txt4);
            holder.trackNumberText = view.findViewById(R.id.txt5);

            holder.root = view.findViewById(R.id.root);
            holder.circleImage = view.findViewById(R.id.circle_img1);
            holder.removeButton = view.findViewById(R.id.remove);
            holder.extraSpacingRight = view.findViewById(R.id.extra_spacing_right);

            // With the holder in their tags, the art and remove views let a click handler read
            // this row's songId via getTag().
            holder.circleImage.setTag(holder);
            holder.removeButton.setTag(holder);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SongViewHolder) convertView.getTag();
        }
      
        //بناخده من العناصر تبعنا عشان نضعه في list عن طريق الposition بناخد الموجود في الـ
        final Song item = (Song) items.get(position);
        // The first exception in this block abandons the remaining bindings for this row. Earlier
        // text and visibility changes remain.
        try {
          holder.songId = item.getId();
          holder.dateAdded = item.getAlbumId();
          
            String title, artist, trackNumber, duration;
            // Only the "filename" key shows the file name. "title" and any unrecognized key show
            // the title.
            if (settings.getLine1Field(layoutType).equals("title")) {
                title = item.getTitle();
            }
            else if (settings.getLine1Field(layoutType).equals("filename")) {
                title = item.getFileName();
            }
            else {
                title = item.getTitle();
            }

            // "composer" maps to getComposer, while "artist" maps to getArtistNames. An unknown
            // value falls back to the artist names.
            if (settings.getLine2Field(layoutType).equals("artist")) {
                artist = item.getArtistNames();
            }
            else if (settings.getLine2Field(layoutType).equals("title")) {
                artist = item.getTitle();
            }
            else if (settings.getLine2Field(layoutType).equals("filename")) {
                artist = item.getFileName();
            }
            else if (settings.getLine2Field(layoutType).equals("composer")) {
                artist = item.getComposer();
            }
            else if (settings.getLine2Field(layoutType).equals("album-artist")) {
                artist = item.getAlbumArtist();
            }
            else if (settings.getLine2Field(layoutType).equals("album")) {
                artist = item.getAlbum();
            }
            else {
                artist = item.getArtistNames();
            }

            // A year of 0 is replaced by the localized unknown string. Unrecognized keys fall back
            // to the extension • duration • year form.
            if (settings.getLine3Field(layoutType).equals("extension_duration_year")) {
                duration = item.getFileExtension() + " • " + item.getDurationText() + " • " + (item.getYear() == 0 ? context.getString(R.string.unknown) : item.getYearText());
            }
            else if (settings.getLine3Field(layoutType).equals("filename")) {
                duration = item.getFileName();
            }
            else if (settings.getLine3Field(layoutType).equals("artist")) {
                duration = item.getArtistNames();
            }
            else if (settings.getLine3Field(layoutType).equals("composer")) {
                duration = item.getComposer();
            }
            else if (settings.getLine3Field(layoutType).equals("album-artist")) {
                duration = item.getAlbumArtist();
            }
            else if (settings.getLine3Field(layoutType).equals("album")) {
                duration = item.getAlbum();
            }
            else if (settings.getLine3Field(layoutType).equals("genre")) {
                duration = item.getGenre();
            }
            else if (settings.getLine3Field(layoutType).equals("duration_year")) {
                // Here the year also becomes the unknown string when it is 0, giving duration •
                // unknown for an undated song.
                duration = item.getDurationText() + " • " + (item.getYear() == 0 ? context.getString(R.string.unknown) : item.getYearText());
            }
            else if (settings.getLine3Field(layoutType).equals("extension_duration")) {
                duration = item.getFileExtension() + " • " + item.getDurationText();
            }
            else {
                duration = item.getFileExtension() + " • " + item.getDurationText() + " • " + (item.getYear() == 0 ? context.getString(R.string.unknown) : item.getYearText());
            }
            // The number is the one-based row index, so position 4 shows "5".
            trackNumber = String.valueOf(position + 1);

            // Only layouts 4 and 5 prefix the title. For example, with isNumbered true, position 0
            // and title "Intro" become "1. Intro". Layout 5 is drawn with layout 2's XML.
            if ((layoutType == 4 || layoutType == 5) && settings.isNumbered(layoutType)) {
                title = trackNumber + ". " + title;
            }

            holder.titleText.setText(title);
            holder.artistText.setText(artist);
            holder.durationText.setText(duration);
            holder.trackNumberText.setText(trackNumber);

            // No branch covers layouts other than 1 to 4, so those rows keep the visibility
            // defined in their XML.
            if (layoutType == 1) {
                holder.trackNumberText.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);
                holder.titleText.setSingleLine(true);
                holder.titleText.setMaxLines(1);
            }
            else if (layoutType == 2) {
                holder.trackNumberText.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
                holder.circleImage.setClickable(settings.artClickable2);
                holder.circleImage.setForeground(settings.artClickable2 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);
                holder.titleText.setSingleLine(!settings.multiline2);
                holder.titleText.setMaxLines(settings.multiline2 ? 2 : 1);
                // With lineCount2 below 2, only the title line shows.
                holder.artistText.setVisibility(settings.lineCount2 < 2 ? View.GONE : View.VISIBLE);
            }
            else if (layoutType == 3) {
                holder.trackNumberText.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setClickable(settings.artClickable3);
                holder.circleImage.setForeground(settings.artClickable3 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);
                holder.titleText.setSingleLine(!settings.multiline3);
                holder.titleText.setMaxLines(settings.multiline3 ? 2 : 1);
                // With lineCount3, 1 shows the title, 2 adds the artist, and 3 also shows
                // the subtitle.
                holder.artistText.setVisibility(settings.lineCount3 < 2 ? View.GONE : View.VISIBLE);
                holder.durationText.setVisibility(settings.lineCount3 < 3 ? View.GONE : View.VISIBLE);
            }
            else if (layoutType == 4) {
                // Layout 4 always shows non-clickable art and hides the number view.
                holder.trackNumberText.setVisibility(View.GONE);
                holder.circleImage.setVisibility(View.VISIBLE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);
                holder.titleText.setSingleLine(!settings.multiline4);
                holder.titleText.setMaxLines(settings.multiline4 ? 2 : 1);
                // A two-line title hides the artist line, whatever lineCount4 says.
                holder.artistText.setVisibility(settings.multiline4 || settings.lineCount4 < 2 ? View.GONE : View.VISIBLE);
            }
            // The spacer toggle applies to every layout, including the unbranched ones.
            holder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {}
      
        // Without the flag, or with another host type, colors are not touched, so a recycled row
        // keeps its last colors.
        if (colorPlayingSong) {
            try {
              //نعمل فحصنا في حال كل Item يعرض الاغنية التي قيد التشغيل
                if (context instanceof ActivityPlayingQueue) {
                    // Each text view takes playingSongColorN when the host reports this song ID as
                    // current, otherwise songColorN.
                    holder.titleText.setTextColor(((ActivityPlayingQueue) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityPlayingQueue) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.durationText.setTextColor(((ActivityPlayingQueue) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityPlayingQueue) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.trackNumberText.setTextColor(((ActivityPlayingQueue) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                }
                else if (context instanceof ActivityPlayingQueue2) {
                    holder.titleText.setTextColor(((ActivityPlayingQueue2) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                    holder.artistText.setTextColor(((ActivityPlayingQueue2) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                    holder.durationText.setTextColor(((ActivityPlayingQueue2) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                    holder.extraText.setTextColor(((ActivityPlayingQueue2) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                    holder.trackNumberText.setTextColor(((ActivityPlayingQueue2) context).isCurrentSong(item.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
                }
            } catch (Exception ignored) { }
        }

        // Artwork loading starts on every bind, recycled rows included, so several loads may be
        // pending for one image view.
        try {
            if (loadArtwork) {
                handler = new Handler();
                new AverageColorTask(context, item.getId(), item, showCircleArt, useRoundArt, showAlbumArt, holder.circleImage, null) {
                    @Override
                    public void run() {
                        // The artwork is loaded from the values the task was constructed with. The
                        // display step is then posted on the handler.
                        cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);
                        handler.post(new ArtworkDisplayTask(cover, songId, "", 0, imageView, null) {
                            @Override
                            public void run() {
                                try {
                                    // The row may have been rebound to another song before this
                                    // runs. Matching the task's ID with the holder's current ID
                                    // keeps stale artwork out.
                                    if (songId == holder.songId) {
                                        if (bitmap != null) {
                                            imageView.setImageBitmap(bitmap);
                                        } else {
                                            // The placeholder replaces any image a reused view
                                            // still holds from an earlier song.
                                            imageView.setImageResource(R.drawable.albumart_2);
                                        }
                                    }
                                } catch (Exception ignored) {}
                            }
                        });
                    }
                }.start();
            }
        } catch (Exception ignored) {}
        return view;
    }
}
