/*
 * Binds a list of Song entries to the rows of an album's track list. It inflates one of four row
 * layouts chosen by layoutStyle and reuses each row's SongViewHolder through the view tag. For
 * each row, getView takes three text lines from the DisplaySettings field names for the current
 * style, prefixes the track number in styles 4 and 5 when numbering is on, and sets visibility per
 * style. It also tints the text when the hosting ActivityAlbumSongs reports the song as current.
 * When artwork loading is on, a worker thread loads the cover and posts the result back through a
 * Handler, which drops it if the holder has since been bound to another song.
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
import app.model.Song;
import app.model.SongViewHolder;
import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityAlbumSongs;

public class AlbumSongAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements getView casts to Song, so an element of another type fails the cast
	 * before anything is bound; a null list gives a count of zero.
	 */
	ArrayList items;
	LayoutInflater inflater;
	Context context;
	DisplaySettings settings;
	/**
	 * Picks both the row layout and which settings apply: 1 to 4 each have their own layout, while
	 * any other value inflates layout 2 and matches none of the visibility branches in getView.
	 */
	int layoutStyle;
	boolean showSpacing;
	/**
	 * circleCover, cacheArt and fullSizeArt are only handed to the artwork task; highlightPlaying
	 * and loadArtwork switch the tint and artwork steps of getView on or off.
	 */
	boolean circleCover;
	boolean cacheArt;
	boolean fullSizeArt;
	boolean highlightPlaying;
	boolean loadArtwork;
	/**
	 * Replaced with a new Handler on each getView call that loads artwork; it is created on the
	 * calling thread, so its posts run on that thread's looper, and a worker thread reads this
	 * field only when its load finishes.
	 */
	Handler handler;

	public AlbumSongAdapter(Context context, ArrayList items, int layoutStyle, DisplaySettings settings, boolean circleCover, boolean cacheArt, boolean fullSizeArt, boolean highlightPlaying, boolean loadArtwork, boolean showSpacing) {
		this.items = items;
		this.context = context;
		this.layoutStyle = layoutStyle;
		this.settings = settings;
		this.circleCover = circleCover;
		this.cacheArt = cacheArt;
		this.fullSizeArt = fullSizeArt;
		this.highlightPlaying = highlightPlaying;
		this.loadArtwork = loadArtwork;
		this.showSpacing = showSpacing;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	/**
	 * Always returns null, so callers have to reach an entry through the adapter's list rather
	 * than through getItem.
	 */
	@Override
	public Object getItem(int i) {
		return null;
	}

	/**
	 * Uses the position itself as the id: with 10 items, position 3 gives 3, and position 10 or -1
	 * gives -1.
	 */
	@Override
	public long getItemId(int i) {
		if (i < 0 || i >= items.size())
			return -1;
		else
			return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View row = view;
		SongViewHolder holder;

		// A row is inflated only when the list view has none to recycle; the holder is stored on
		// the row, the image and the menu button so that click handlers can reach it from
		// whichever view they get.
		if (row == null) {
			if (layoutStyle == 1) {
				row = inflater.inflate(R.layout.list_item_album_song_1, null);
			} else if (layoutStyle == 2) {
				row = inflater.inflate(R.layout.list_item_album_song_2, null);
			} else if (layoutStyle == 3) {
				row = inflater.inflate(R.layout.list_item_album_song_3, null);
			} else if (layoutStyle == 4) {
				row = inflater.inflate(R.layout.list_item_album_song_4, null);
			} else {
				row = inflater.inflate(R.layout.list_item_album_song_2, null);
			}
			holder = new SongViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.txt1);
			holder.artistView = (TextView) row.findViewById(R.id.txt2);
			holder.detailView = (TextView) row.findViewById(R.id.txt3);
			holder.extraView = (TextView) row.findViewById(R.id.txt4);
			holder.numberView = (TextView) row.findViewById(R.id.txt5);
			holder.root = (FrameLayout) row.findViewById(R.id.root);
			holder.circleImage = (ImageView) row.findViewById(R.id.circle_img1);
			holder.menuButton = (ImageView) row.findViewById(R.id.menu_button);
			holder.extraSpacingRight = (LinearLayout) row.findViewById(R.id.extra_spacing_right);
			holder.circleImage.setTag(holder);
			holder.menuButton.setTag(holder);
			row.setTag(holder);
		} else {
			// A recycled row carries the holder made at its first inflation, and since layoutStyle
			// is fixed for the adapter, the holder's views belong to the same layout.
			holder = (SongViewHolder) row.getTag();
		}

		Song song = (Song) items.get(i);

		try {
			// holder.songId is set before artwork loading starts. The display callback compares
			// against it to detect a row recycled for a different song.
			holder.songId = song.getId();
			holder.sortKey = song.getAlbumId();
			// Each line comes from the field name the settings give for this style; names it does
			// not recognise fall back to title, artist names, and extension • duration • year
			// respectively.
			String left = "", middle = "", right = "";
			if (settings.getLine1Field(layoutStyle).equals("title")) {
				left = song.getTitle();
			} else if (settings.getLine1Field(layoutStyle).equals("filename")) {
				left = song.getFileName();
			} else {
				left = song.getTitle();
			}

			if (settings.getLine2Field(layoutStyle).equals("artist")) {
				middle = song.getArtistNames();
			} else if (settings.getLine2Field(layoutStyle).equals("title")) {
				middle = song.getTitle();
			} else if (settings.getLine2Field(layoutStyle).equals("filename")) {
				middle = song.getFileName();
			} else if (settings.getLine2Field(layoutStyle).equals("composer")) {
				middle = song.getComposer();
			} else if (settings.getLine2Field(layoutStyle).equals("album-artist")) {
				middle = song.getAlbumArtist();
			} else if (settings.getLine2Field(layoutStyle).equals("album")) {
				middle = song.getAlbum();
			} else {
				middle = song.getArtistNames();
			}

			if (settings.getLine3Field(layoutStyle).equals("extension_duration_year")) {
				// A year of 0 shows the localised unknown string in place of the year text.
				right = song.getFileExtension() + " • " + song.getDurationText() + " • " + (song.getYear() == 0 ? context.getString(R.string.unknown) : song.getYearText());
			} else if (settings.getLine3Field(layoutStyle).equals("filename")) {
				right = song.getFileName();
			} else if (settings.getLine3Field(layoutStyle).equals("artist")) {
				right = song.getArtistNames();
			} else if (settings.getLine3Field(layoutStyle).equals("composer")) {
				right = song.getComposer();
			} else if (settings.getLine3Field(layoutStyle).equals("album-artist")) {
				right = song.getAlbumArtist();
			} else if (settings.getLine3Field(layoutStyle).equals("album")) {
				right = song.getAlbum();
			} else if (settings.getLine3Field(layoutStyle).equals("genre")) {
				right = song.getGenre();
			} else if (settings.getLine3Field(layoutStyle).equals("duration_year")) {
				right = song.getDurationText() + " • " + (song.getYear() == 0 ? context.getString(R.string.unknown) : song.getYearText());
			} else if (settings.getLine3Field(layoutStyle).equals("extension_duration")) {
				right = song.getFileExtension() + " • " + song.getDurationText();
			} else {
				right = song.getFileExtension() + " • " + song.getDurationText() + " • " + (song.getYear() == 0 ? context.getString(R.string.unknown) : song.getYearText());
			}

			// Track number 0 shows as "-"; in styles 4 and 5 with numbering on, track 7 titled
			// Intro becomes "7. Intro".
			String txt5 = song.getTrackNumber() == 0 ? "-" : String.valueOf(song.getTrackNumber());
			if ((layoutStyle == 4 || layoutStyle == 5) && settings.isNumbered(layoutStyle)) {
				left = txt5 + ". " + left;
			}

			holder.titleView.setText(left);
			holder.artistView.setText(middle);
			holder.detailView.setText(right);
			holder.numberView.setText(txt5);

			// Each style sets every visibility it controls on every bind, because a recycled row
			// would otherwise keep the previous song's state; style 1 never shows artwork.
			if (layoutStyle == 1) {
				holder.numberView.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
				holder.circleImage.setVisibility(View.GONE);
				holder.circleImage.setClickable(false);
				holder.circleImage.setForeground(null);
				holder.titleView.setSingleLine(true);
				holder.titleView.setMaxLines(1);
			} else if (layoutStyle == 2) {
				holder.numberView.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
				holder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
				holder.circleImage.setClickable(settings.artClickable2);
				// Clickable art gets a foreground drawable, and non-clickable art has it cleared.
				holder.circleImage.setForeground(settings.artClickable2 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);
				holder.titleView.setSingleLine(!settings.multiline2);
				holder.titleView.setMaxLines(settings.multiline2 ? 2 : 1);
				holder.artistView.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
			} else if (layoutStyle == 3) {
				holder.numberView.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
				holder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
				holder.circleImage.setClickable(settings.artClickable3);
				holder.circleImage.setForeground(settings.artClickable3 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);
				holder.titleView.setSingleLine(!settings.multiline3);
				holder.titleView.setMaxLines(settings.multiline3 ? 2 : 1);
				holder.artistView.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
				holder.detailView.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
			} else if (layoutStyle == 4) {
				holder.numberView.setVisibility(View.GONE);
				holder.circleImage.setVisibility(View.VISIBLE);
				holder.circleImage.setClickable(false);
				holder.circleImage.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline4);
				holder.titleView.setMaxLines(settings.multiline4 ? 2 : 1);
				// In style 4, a two-line wrapped title always hides the second text line, whatever
				// lineCount4 says.
				holder.artistView.setVisibility(!settings.multiline4 && settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE);
			}

			holder.extraSpacingRight.setVisibility(showSpacing ? View.VISIBLE : View.GONE);
		} catch (Exception ex) {
		}

		// Any exception in the text binding above is swallowed and the row is still tinted and
		// returned; the tint step runs only when the host is ActivityAlbumSongs, asking it once
		// per text view whether this song is current.
		try {
			if (highlightPlaying && context instanceof ActivityAlbumSongs) {
				holder.titleView.setTextColor(((ActivityAlbumSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
				holder.artistView.setTextColor(((ActivityAlbumSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
				holder.detailView.setTextColor(((ActivityAlbumSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
				holder.extraView.setTextColor(((ActivityAlbumSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
				holder.numberView.setTextColor(((ActivityAlbumSongs) context).isCurrentSong(song.getId()) ? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
			}
		} catch (Exception ex) {
		}

		try {
			// A new thread starts on every bind, even for a recycled row whose earlier load may
			// still be running; the holder.songId check in the posted task stops a late result
			// from overwriting the newer song's image.
			if (loadArtwork) {
				handler = new Handler();
				Thread t = new AverageColorTask(context, song.getId(), song, circleCover, cacheArt, fullSizeArt, holder.circleImage, null) {
					@Override
					public void run() {
						// Runs on the worker thread; only the posted task touches the ImageView,
						// because view changes have to happen on the thread that owns the
						// handler's looper.
						cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);

						handler.post(new ArtworkDisplayTask(cover, songId, "", 0, imageView, null) {
							@Override
							public void run() {
								try {
									// skip if the row was recycled for another song meanwhile
									if (songId == holder.songId) {
										if (bitmap != null) {
											imageView.setImageBitmap(bitmap);
										} else {
											// If no bitmap was loaded, a placeholder drawable is
											// shown.
											imageView.setImageResource(R.drawable.albumart_2);
										}
									}
								} catch (Exception ex) {
								}
							}
						});
					}
				};
				t.start();
			}
		} catch (Exception ex) {
		}

		return row;
	}

}
