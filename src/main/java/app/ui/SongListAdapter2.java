/*
 * Builds the rows of a song list for a set of multi-select screens and an add-to-playlist screen,
 * one row per Song in a shared list. getView inflates one of four row layouts picked by style,
 * stores the row's child views in a SongViewHolder kept as the row's tag, and then binds the row
 * in stages. It fills three text lines from the field names DisplaySettings gives for the style,
 * sets per-style visibility and wrapping, and writes a fourth info line for some screens. It then
 * colors the playing song and marks selected songs by asking the hosting Activity, which is the
 * Context, through instanceof checks. Last, it starts an artwork load that reports back through a
 * Handler. Each stage has its own try block, so an exception in one stage ends only that stage and
 * the later stages still run.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.DisplaySettings;
import app.model.Song;
import app.model.SongViewHolder;
import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityAddToPlaylist;
import renvania.musicplayer.ActivityMultiSelect;
import renvania.musicplayer.ActivityMultiSelectAlbumArtistSongs;
import renvania.musicplayer.ActivityMultiSelectArtistSongs;
import renvania.musicplayer.ActivityMultiSelectComposerSongs;
import renvania.musicplayer.ActivityMultiSelectFavoriteSongs;
import renvania.musicplayer.ActivityMultiSelectFolderSongs;
import renvania.musicplayer.ActivityMultiSelectGenreSongs;
import renvania.musicplayer.ActivityMultiSelectMostPlayed;
import renvania.musicplayer.ActivityMultiSelectPlayingQueue;
import renvania.musicplayer.ActivityMultiSelectPlayingQueue2;
import renvania.musicplayer.ActivityMultiSelectPlaylistSongs;
import renvania.musicplayer.ActivityMultiSelectRecentlyAdded;
import renvania.musicplayer.ActivityMultiSelectRecentlyPlayed;
import renvania.musicplayer.ActivityMultiSelectSearchSongs;
import renvania.musicplayer.ActivityMultiSelectYearSongs;

public class SongListAdapter2 extends BaseAdapter {
	/**
	 * Raw list whose elements getView casts to Song by position. The adapter keeps this reference
	 * rather than a copy, so getCount reflects later changes to the list. A null list gives a
	 * count of 0.
	 */
	ArrayList songs;
	/**
	 * Serves as the inflater and resource source, and also as the host screen that the highlight
	 * and selection stages test with instanceof and cast to query the current song and the
	 * selection.
	 */
	Context context;
	LayoutInflater inflater;
	/**
	 * When true, the title is held to one line in styles 2 and 3 whatever multiline2 or multiline3
	 * say, and the fourth info line is shown for every style except 4.
	 */
	boolean compactRows;
	/**
	 * showCircleArt, showAlbumArt and showTrackNumber are only passed to the AverageColorTask
	 * constructor when artwork is loaded. Nothing else here reads them.
	 */
	boolean showCircleArt;
	boolean showAlbumArt;
	boolean showTrackNumber;
	/**
	 * When true, every text view in the row is recolored by whether its song is the current one.
	 * When false, this adapter sets no text colors.
	 */
	boolean highlightPlaying;
	/**
	 * When false, no artwork task is started, and the image view keeps whatever the layout or a
	 * previous binding put there.
	 */
	boolean loadArt;
	/**
	 * Decides only whether the row's extra_spacing_right view is shown.
	 */
	boolean showExtras;
	/**
	 * Replaced by a new Handler on each getView call that loads artwork, so it is created on the
	 * thread that calls getView. The artwork task reads this field when it finishes, so it posts
	 * to the Handler that was set most recently.
	 */
	Handler handler;
	/**
	 * Selects the layout (1 to 4; any other value uses layout 2) and the per-style visibility
	 * rules, and is passed to every DisplaySettings lookup. Style 5 uses layout 2 and skips the
	 * visibility block, but it can still get numbered titles.
	 */
	int style;
	DisplaySettings settings;
	
	/**
	 * Only stores its arguments. The LayoutInflater is built once here from the context and reused
	 * for every new row.
	 */
	public SongListAdapter2(Context context, ArrayList songs, int style, DisplaySettings settings, boolean showCircleArt, boolean showAlbumArt, boolean showTrackNumber, boolean highlightPlaying, boolean loadArt, boolean showExtras, boolean compactRows)
	{
		this.songs = songs;
		this.context = context;
		this.style = style;
		this.settings = settings;
		this.showCircleArt = showCircleArt;
		this.showAlbumArt = showAlbumArt;
		this.showTrackNumber = showTrackNumber;
		this.highlightPlaying = highlightPlaying;
		this.loadArt = loadArt;
		this.showExtras = showExtras;
		this.compactRows = compactRows;

		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		if(songs == null)
			return 0;
		return songs.size();
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		if(arg0 >= 0 && arg0<songs.size())
			return arg0;
		return -1;
	}

	@Override
	public View getView(int arg0, View v, ViewGroup arg2) {
		View theView = v;
		final SongViewHolder boundHolder;

		if(theView == null)
		{
			// The layout is chosen only when a row is first created. A recycled row keeps the
			// layout it was built with, which matches only because style stays the same for the
			// adapter's whole life.
			if(style == 1)
				theView = inflater.inflate(R.layout.list_item_song_1, null);
			else if(style == 2)
				theView = inflater.inflate(R.layout.list_item_song_2, null);
			else if(style == 3)
				theView = inflater.inflate(R.layout.list_item_song_3, null);
			else if(style == 4)
				theView = inflater.inflate(R.layout.list_item_song_4, null);
			else
				theView = inflater.inflate(R.layout.list_item_song_2, null);

			// Each child is looked up once per new row and cached in the holder. Later bindings of
			// the same row then skip the findViewById calls.
			SongViewHolder tempBoundHolder = new SongViewHolder();
			tempBoundHolder.line1Text = theView.findViewById(R.id.txt1);
			tempBoundHolder.line2Text = theView.findViewById(R.id.txt2);
			tempBoundHolder.line3Text = theView.findViewById(R.id.txt3);
			tempBoundHolder.line4Text = theView.findViewById(R.id.txt4);
			tempBoundHolder.numberText = theView.findViewById(R.id.txt5);
			tempBoundHolder.artImage = theView.findViewById(R.id.circle_img1);
			tempBoundHolder.rootLayout = theView.findViewById(R.id.root);
			tempBoundHolder.selector = theView.findViewById(R.id.selector);
			tempBoundHolder.menuButton = theView.findViewById(R.id.menu_button);
			tempBoundHolder.extraSpacingRight = theView.findViewById(R.id.extra_spacing_right);
			tempBoundHolder.checkBoxImage = theView.findViewById(R.id.check_box_img);
			
			// The holder is stored as the tag of the art image, the menu button and the row. Code
			// that holds only one of those views can reach the same holder and its current songId.
			tempBoundHolder.artImage.setTag(tempBoundHolder);
			tempBoundHolder.menuButton.setTag(tempBoundHolder);
			theView.setTag(tempBoundHolder);
			boundHolder = tempBoundHolder;
		}
		else
		{
			// Assumes every recycled view passed in was built by this adapter, so its tag is a
			// SongViewHolder.
			boundHolder = (SongViewHolder)v.getTag();
		}

		// change the row contents based on song...
		final Song s = (Song)(songs.get(arg0));

		// If any step in this stage throws, the rest of the stage is skipped silently, and the row
		// can keep text or visibility left from the song it showed before.
		try
		{
			// songId is what the artwork callback compares against, so it must be set on every
			// binding before the artwork task is started.
			boundHolder.songId = s.getId();
			boundHolder.dateAdded = s.getAlbumId();
			
			String display1Text = "";
			
			// Any line-1 setting other than "filename", including an unknown one, shows the title.
			if(settings.getLine1Field(style).equals("title"))
				display1Text = s.getTitle();
			else if(settings.getLine1Field(style).equals("filename"))
				display1Text = s.getFileName();
			else
				display1Text = s.getTitle();
			
			String display2Text = "";
			
			if(settings.getLine2Field(style).equals("artist"))
				display2Text = s.getArtistNames();
			else if(settings.getLine2Field(style).equals("title"))
				display2Text = s.getTitle();
			else if(settings.getLine2Field(style).equals("filename"))
				display2Text = s.getFileName();
			else if(settings.getLine2Field(style).equals("composer"))
				display2Text = s.getComposer();
			else if(settings.getLine2Field(style).equals("album-artist"))
				display2Text = s.getAlbumArtist();
			else if(settings.getLine2Field(style).equals("album"))
				display2Text = s.getAlbum();
			else
				display2Text = s.getArtistNames();

			String display3Text = "";
			
			if(settings.getLine3Field(style).equals("extension_duration_year"))
				display3Text = s.getFileExtension()+" \u2022 "+s.getDurationText()+" \u2022 "+(s.getYear() == 0 ? this.context.getString(R.string.unknown) : s.getYearText());
			else if(settings.getLine3Field(style).equals("filename"))
				display3Text = s.getFileName();
			else if(settings.getLine3Field(style).equals("artist"))
				display3Text = s.getArtistNames();
			else if(settings.getLine3Field(style).equals("composer"))
				display3Text = s.getComposer();
			else if(settings.getLine3Field(style).equals("album-artist"))
				display3Text = s.getAlbumArtist();
			else if(settings.getLine3Field(style).equals("album"))
				display3Text = s.getAlbum();
			else if(settings.getLine3Field(style).equals("genre"))
				display3Text = s.getGenre();
			else if(settings.getLine3Field(style).equals("duration_year"))
				display3Text = s.getDurationText()+" \u2022 "+(s.getYear() == 0 ? this.context.getString(R.string.unknown) : s.getYearText());
			else if(settings.getLine3Field(style).equals("extension_duration"))
				display3Text = s.getFileExtension()+" \u2022 "+s.getDurationText();
			else
				display3Text = s.getFileExtension()+" \u2022 "+s.getDurationText()+" \u2022 "+(s.getYear() == 0 ? this.context.getString(R.string.unknown) : s.getYearText());
			
			// One-based position. Position 0 becomes "1", and position 9 becomes "10".
			String trackNumber = String.valueOf(arg0+1);
			
			// In styles 4 and 5 with numbering on, the number goes in front of the title instead
			// of in numberText. For example, position 2 with title "Intro" shows "3. Intro".
			if((style == 4 || style == 5) && settings.isNumbered(style))
				display1Text = trackNumber+". "+display1Text;

			boundHolder.line1Text.setText(display1Text);
			boundHolder.line2Text.setText(display2Text);
			boundHolder.line3Text.setText(display3Text);
			// numberText always gets the number text. Whether it shows depends on the style branch
			// below, and styles 4 and 5 never make it visible.
			boundHolder.numberText.setText(trackNumber);
			
			// Each branch sets every property it controls on every binding, because a recycled row
			// still carries the values from its last song. Styles outside 1 to 4 skip this block
			// and keep the layout's defaults.
			if(style == 1)
			{
				// Style 1 never shows art or the menu and holds the title to one line. Only the
				// number's visibility is configurable, through showNumber1.
				boundHolder.numberText.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
				boundHolder.artImage.setVisibility(View.GONE);
			// Every style branch makes the art image non-clickable and clears its foreground
			// drawable the same way.
			boundHolder.artImage.setClickable(false);
			boundHolder.artImage.setForeground(null);
				boundHolder.line1Text.setSingleLine(true);
				boundHolder.line1Text.setMaxLines(1);
				boundHolder.menuButton.setVisibility(View.GONE);
			}
			else if(style == 2)
			{
				// Style 2 takes the number's visibility from showNumber2 and the art's from
				// showArt2.
				boundHolder.numberText.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
				boundHolder.artImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
			boundHolder.artImage.setClickable(false);
			boundHolder.artImage.setForeground(null);
				// The title may wrap to two lines only when multiline2 is on and compactRows is
				// off; otherwise it is held to one line. lineCount2 below 2 hides line 2.
				boundHolder.line1Text.setSingleLine(settings.multiline2 && compactRows == false ? false : true);
				boundHolder.line1Text.setMaxLines(settings.multiline2 && compactRows == false ? 2 : 1);
				boundHolder.line2Text.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
				boundHolder.menuButton.setVisibility(View.GONE);
			}
			else if(style == 3)
			{
				boundHolder.numberText.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
				boundHolder.artImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
			boundHolder.artImage.setClickable(false);
			boundHolder.artImage.setForeground(null);
				// Wrapping follows the same rule as style 2, using multiline3. A lineCount3 of 2
				// shows line 2 only, and 3 or more shows lines 2 and 3.
				boundHolder.line1Text.setSingleLine(settings.multiline3 && compactRows == false ? false : true);
				boundHolder.line1Text.setMaxLines(settings.multiline3 && compactRows == false ? 2 : 1);
				boundHolder.line2Text.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
				boundHolder.line3Text.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
				boundHolder.menuButton.setVisibility(View.GONE);
			}
			else if(style == 4)
			{
				// Style 4 never shows numberText and always shows the art. Numbering in this style
				// comes only from the title prefix added above.
				boundHolder.numberText.setVisibility(View.GONE);
				boundHolder.artImage.setVisibility(View.VISIBLE);
			boundHolder.artImage.setClickable(false);
			boundHolder.artImage.setForeground(null);
				// Unlike styles 2 and 3, style 4 ignores compactRows when deciding whether the
				// title wraps.
				boundHolder.line1Text.setSingleLine(settings.multiline4 ? false : true);
				boundHolder.line1Text.setMaxLines(settings.multiline4 ? 2 : 1);
				// A wrapped title takes the place of line 2, so line 2 shows only when multiline4
				// is off and lineCount4 is at least 2.
				boundHolder.line2Text.setVisibility(settings.multiline4 || settings.lineCount4 < 2 ? View.GONE : View.VISIBLE);
				boundHolder.menuButton.setVisibility(View.GONE);
			}

			// Set outside the style branches, so it applies to every style, including those with
			// no branch.
			boundHolder.extraSpacingRight.setVisibility(showExtras ? View.VISIBLE : View.GONE);
		}
		catch(Exception ex){}

		// A failure here clears nothing else. Later stages still run even if the fourth line could
		// not be set.
		try
		{
			// The fourth line shows only when compactRows is on and style is not 4. For example,
			// compactRows true with style 3 shows it, and compactRows true with style 4 hides it.
			boundHolder.line4Text.setVisibility(style != 4 && compactRows ? View.VISIBLE : View.GONE);
			
			String fourthInfo = "";
			
			// Only the most-played, recently-played and recently-added screens fill the fourth
			// line. Every other context writes an empty string, which also clears text left by a
			// recycled row. getLastPlayed() is subtracted from the current time in milliseconds
			// and the difference is then divided by 1000. getDateAdded() is subtracted from the
			// current time already divided by 1000, so it is treated as seconds. A song played
			// 90,000 ms ago and one added 90 s ago both pass 90 to the formatter.
			if(context instanceof ActivityMultiSelectMostPlayed)
				fourthInfo = MediaUtils.formatPlayCount(context, s.getPlayCount());
			else if(context instanceof ActivityMultiSelectRecentlyPlayed)
				fourthInfo = MediaUtils.formatLastPlayedTimeAgo(context, (System.currentTimeMillis()-s.getLastPlayed())/1000);
			else if(context instanceof ActivityMultiSelectRecentlyAdded)
				fourthInfo = MediaUtils.formatAddedTimeAgo(context, (System.currentTimeMillis()/1000)-s.getDateAdded());
			
			boundHolder.line4Text.setText(fourthInfo);
		}
		catch(Exception ex){}
		
		try
		{
			// Each branch asks the host screen whether this song is current and picks
			// playingSongColor1 to 5 or songColor1 to 5 for the matching line or the number. The
			// branches run in order and the first matching type wins, so a context that is an
			// instance of several listed classes gets the earliest branch.
			if(highlightPlaying)
			{
				if(this.context instanceof ActivityMultiSelectArtistSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectGenreSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectGenreSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectGenreSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectGenreSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectGenreSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectGenreSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectFavoriteSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectFavoriteSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectFavoriteSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectFavoriteSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectFavoriteSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectFavoriteSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectPlaylistSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectPlaylistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectPlaylistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectPlaylistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectPlaylistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectPlaylistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectFolderSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectFolderSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectFolderSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectFolderSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectFolderSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectFolderSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectRecentlyPlayed)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectRecentlyPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectRecentlyPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectRecentlyPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectRecentlyPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectRecentlyPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectMostPlayed)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectMostPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectMostPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectMostPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectMostPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectMostPlayed)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectRecentlyAdded)
				{
					// This screen, along with the composer screen, the first playing-queue screen
					// and ActivityMultiSelect, is asked through isCurrentTrack. The others use
					// isCurrentSong.
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectRecentlyAdded)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectRecentlyAdded)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectRecentlyAdded)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectRecentlyAdded)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectRecentlyAdded)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectYearSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectYearSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectYearSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectYearSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectYearSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectYearSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectComposerSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectComposerSongs)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectComposerSongs)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectComposerSongs)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectComposerSongs)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectComposerSongs)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectAlbumArtistSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectAlbumArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectAlbumArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectAlbumArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectAlbumArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectAlbumArtistSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityAddToPlaylist)
				{
					boundHolder.line1Text.setTextColor(((ActivityAddToPlaylist)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityAddToPlaylist)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityAddToPlaylist)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityAddToPlaylist)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityAddToPlaylist)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectSearchSongs)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectSearchSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectSearchSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectSearchSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectSearchSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectSearchSongs)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectPlayingQueue)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectPlayingQueue)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectPlayingQueue)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectPlayingQueue)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectPlayingQueue)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectPlayingQueue)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelectPlayingQueue2)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelectPlayingQueue2)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelectPlayingQueue2)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelectPlayingQueue2)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelectPlayingQueue2)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelectPlayingQueue2)this.context).isCurrentSong(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
				else if(this.context instanceof ActivityMultiSelect)
				{
					boundHolder.line1Text.setTextColor(((ActivityMultiSelect)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor1) : this.context.getResources().getColor(R.color.songColor1));
					boundHolder.line2Text.setTextColor(((ActivityMultiSelect)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor2) : this.context.getResources().getColor(R.color.songColor2));
					boundHolder.line3Text.setTextColor(((ActivityMultiSelect)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor3) : this.context.getResources().getColor(R.color.songColor3));
					boundHolder.line4Text.setTextColor(((ActivityMultiSelect)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor4) : this.context.getResources().getColor(R.color.songColor4));
					boundHolder.numberText.setTextColor(((ActivityMultiSelect)this.context).isCurrentTrack(s.getId()) ? this.context.getResources().getColor(R.color.playingSongColor5) : this.context.getResources().getColor(R.color.songColor5));
				}
			}
			
			// The selection mark is applied whatever highlightPlaying is. For a selected song,
			// style 4 uses the z_view_bk14 drawable and other styles use multiSelectedColor.
			// Unselected songs always get multiUnselectedColor, and the check box shows only when
			// the song is selected.
			if(this.context instanceof ActivityMultiSelectArtistSongs)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectArtistSongs)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectArtistSongs)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectGenreSongs)
			{
				// The genre screen and the add-to-playlist screen are asked through
				// isSongSelected. Every other screen here uses isSelected.
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectGenreSongs)this.context).isSongSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectGenreSongs)this.context).isSongSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectFavoriteSongs)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectFavoriteSongs)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectFavoriteSongs)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectPlaylistSongs)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectPlaylistSongs)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectPlaylistSongs)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectFolderSongs)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectFolderSongs)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectFolderSongs)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectRecentlyPlayed)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectRecentlyPlayed)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectRecentlyPlayed)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectYearSongs)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectYearSongs)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectYearSongs)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectComposerSongs)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectComposerSongs)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectComposerSongs)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectAlbumArtistSongs)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectAlbumArtistSongs)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectAlbumArtistSongs)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectMostPlayed)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectMostPlayed)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectMostPlayed)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectRecentlyAdded)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectRecentlyAdded)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectRecentlyAdded)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityAddToPlaylist)
			{
				boundHolder.selector.setBackgroundResource(((ActivityAddToPlaylist)this.context).isSongSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityAddToPlaylist)this.context).isSongSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectSearchSongs)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectSearchSongs)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectSearchSongs)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectPlayingQueue)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectPlayingQueue)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectPlayingQueue)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelectPlayingQueue2)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelectPlayingQueue2)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelectPlayingQueue2)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
			else if(this.context instanceof ActivityMultiSelect)
			{
				boundHolder.selector.setBackgroundResource(((ActivityMultiSelect)this.context).isSelected(s.getId()) ? (style == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				boundHolder.checkBoxImage.setVisibility(((ActivityMultiSelect)this.context).isSelected(s.getId()) ? View.VISIBLE : View.GONE);
			}
		}
		catch(Exception ex){}

		// The task gets the song id, the Song, the three art flags and the holder's image view.
		// Its overridden run() loads the artwork and hands the result to handler, so the image
		// view is changed only inside the posted task.
		try {
			if(loadArt)
			{
				// A new Handler is made for each row bound while loadArt is on. It belongs to the
				// thread running getView, which is where the posted display task will run.
				handler = new Handler();
				(new AverageColorTask(this.context, s.getId(), s, showCircleArt, showAlbumArt, showTrackNumber, boundHolder.artImage, null) {
					@Override
					public void run() {

						// The loaded bitmap is also kept in the task's cover field. songId, track,
						// withArt, withTitle and withAlbum are fields of AverageColorTask that
						// this override reads.
						Bitmap bitmap = cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);

						// The posted task compares the id it was given with the holder's current
						// songId. Suppose a row bound to song 10 starts a load and is then rebound
						// to song 25 before the load finishes. When song 10's result arrives, 10
						// differs from 25, so nothing is drawn and song 25's own load sets the
						// image.
						handler.post(new ArtworkDisplayTask(bitmap, songId, "", 0, imageView, null) {
							@Override
							public void run() {
								// A null bitmap for the row's current song shows the albumart_2
								// placeholder instead of keeping the previous song's image.
								try {
									// the row may have been recycled for another song meanwhile
									if (id == boundHolder.songId && bitmap != null)
										imageView.setImageBitmap(bitmap);
									else if (id == boundHolder.songId)
										imageView.setImageResource(R.drawable.albumart_2);
								}
								catch (Exception ex) {
								}
							}
						});
					}
				}).start();
			}
		} catch (Exception ex) {
		}

		// Returned whatever happened in the stages above, since their exceptions are caught and
		// dropped.
		return theView;
	}
}
