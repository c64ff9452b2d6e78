/*
 * Backs a list of playlists by binding each Playlist2 into one of four row layouts, chosen by
 * viewType, with a SongViewHolder cached in the row's tag for reuse. Each row's text lines are
 * built from the track count and formatted duration as DisplaySettings selects, and per-layout
 * visibility is then applied. When the context is the multi-select playlist activity, the row
 * background and check box reflect selection. With loadArt set, each bind starts a background task
 * that loads the first song's artwork and posts it back through a Handler, dropping it if the row
 * has been rebound.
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
import app.model.Playlist2;
import app.model.SongViewHolder;

import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;
import java.util.Locale;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityMultiSelectPlaylists;

public class PlaylistAdapter extends BaseAdapter {
	Context context;
	/**
	 * Raw list whose elements are cast to Playlist2; getCount reports 0 when it is null, so no
	 * rows are requested then.
	 */
	ArrayList items;
	LayoutInflater inflater;
	/**
	 * Values 1 to 4 pick layouts and visibility branches; any other value inflates layout 2 and
	 * skips the visibility setup.
	 */
	int viewType;
	DisplaySettings settings;
	/**
	 * Created anew on every bind with loadArt set, on the binding thread, and used by artwork
	 * tasks to post results back to it.
	 */
	Handler handler;
	boolean showSubtitle;
	boolean showArtwork;
	boolean showNumbers;
	boolean loadArt;
	boolean showExtra;


	public PlaylistAdapter(Context context, ArrayList items, int viewType, DisplaySettings settings, boolean showSubtitle, boolean showArtwork, boolean showNumbers, boolean loadArt, boolean showExtra) {
		this.items = items;
		this.context = context;
		this.viewType = viewType;
		this.settings = settings;
		this.showSubtitle = showSubtitle;
		this.showArtwork = showArtwork;
		this.showNumbers = showNumbers;
		this.loadArt = loadArt;
		this.showExtra = showExtra;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if(items == null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// items are identified by the playlist's first date
		if(position >= 0 && position < items.size()){
			// The ID is the playlist's first album ID, so playlists sharing that album share an
			// ID; an out-of-range position gives -1.
			return ((Playlist2)items.get(position)).getFirstAlbumId();
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		final SongViewHolder holder;
		// Only fresh rows are inflated and looked up; recycled rows take their holder from the
		// tag, avoiding repeated findViewById calls.
		if(convertView == null)
		{
			if(viewType==1)
				view = inflater.inflate(R.layout.list_item_playlist_1, null);
			else if(viewType==2)
				view = inflater.inflate(R.layout.list_item_playlist_2, null);
			else if(viewType==3)
				view = inflater.inflate(R.layout.list_item_playlist_3, null);
			else if(viewType==4)
				view = inflater.inflate(R.layout.list_item_playlist_4, null);
			else
				view = inflater.inflate(R.layout.list_item_playlist_2, null);
			holder = new SongViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.txt1);
			holder.subtitleView = (TextView) view.findViewById(R.id.txt2);
			holder.durationView = (TextView) view.findViewById(R.id.txt3);
			holder.extraView = (TextView) view.findViewById(R.id.txt4);
			holder.numberView = (TextView) view.findViewById(R.id.txt5);
			holder.artView = (ImageView) view.findViewById(R.id.circle_img1);
			holder.root = (FrameLayout) view.findViewById(R.id.root);
			holder.selector = (LinearLayout) view.findViewById(R.id.selector);
			holder.menuButton = (ImageView) view.findViewById(R.id.menu_button);
			holder.extraSpacingRight = (LinearLayout) view.findViewById(R.id.extra_spacing_right);
			holder.checkBox = (ImageView) view.findViewById(R.id.check_box_img);
			// The holder is tagged on the art and menu views too, so handlers on those views can
			// reach the row's data.
			holder.artView.setTag(holder);
			holder.menuButton.setTag(holder);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (SongViewHolder) view.getTag();
		}

		final Playlist2 playlistData = (Playlist2) items.get(position);
		try {
			holder.playlistName = playlistData.getName();
			holder.firstAlbumId = playlistData.getFirstAlbumId();
			// Refreshed on every bind; the artwork callback compares against this field to tell
			// whether the row still shows this playlist.
			holder.songId = playlistData.getFirstSongId();
			// A count of 1 uses the one_track string; a count of 12 formats this_many_tracks with
			// 12 in the default locale.
			String songCount = (playlistData.getSongCount() == 1) ? context.getString(R.string.one_track) : String.format(Locale.getDefault(),context.getString(R.string.this_many_tracks),playlistData.getSongCount());
			String text1;
			String text2;
			String text3;
			String number = String.valueOf(position + 1);

			text1 = playlistData.getName();
			text2 = songCount;
			if(settings.getLine2Field(viewType).equals("tracks_duration"))
				text2 = text2 + " • " + playlistData.getFormattedDuration();
			else if(settings.getLine2Field(viewType).equals("duration"))
				text2 = playlistData.getFormattedDuration();
			text3 = playlistData.getFormattedDuration();
			if(settings.getLine3Field(viewType).equals("duration"))
				text3 = playlistData.getFormattedDuration();
			else if(settings.getLine3Field(viewType).equals("tracks"))
				text3 = songCount;
			else if(settings.getLine3Field(viewType).equals("tracks_duration"))
				text3 = songCount + " • " + playlistData.getFormattedDuration();

			// The prefix applies only in layouts 4 and 5; position 0 titled "Rock" becomes "1.
			// Rock".
			if ((viewType==4 || viewType==5) && settings.isNumbered(viewType))
				text1 = number + ". " + text1;
			holder.titleView.setText(text1);
			holder.subtitleView.setText(text2);
			holder.durationView.setText(text3);
			holder.numberView.setText(number);

			// Recycled rows keep earlier view state, so each layout branch sets visibility,
			// clickability, foreground and line limits explicitly.
			if (viewType == 1) {
				holder.numberView.setVisibility(settings.showNumber1?View.VISIBLE:View.GONE);
				holder.artView.setVisibility(View.GONE);
				holder.artView.setClickable(false);
				holder.artView.setForeground(null);
				holder.titleView.setSingleLine(true);
				holder.titleView.setMaxLines(1);
				holder.menuButton.setVisibility(View.GONE);
			} else if (viewType == 2) {
				holder.numberView.setVisibility(settings.showNumber2?View.VISIBLE:View.GONE);
				holder.artView.setVisibility(settings.showArt2?View.VISIBLE:View.GONE);
				holder.artView.setClickable(false);
				holder.artView.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline2);
				holder.titleView.setMaxLines(settings.multiline2?2:1);
				holder.subtitleView.setVisibility(settings.lineCount2>=2?View.VISIBLE:View.GONE);
				holder.menuButton.setVisibility(View.GONE);
			} else if (viewType == 3) {
				holder.numberView.setVisibility(settings.showNumber3?View.VISIBLE:View.GONE);
				holder.artView.setVisibility(settings.showArt3?View.VISIBLE:View.GONE);
				holder.artView.setClickable(false);
				holder.artView.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline3);
				holder.titleView.setMaxLines(settings.multiline3?2:1);
				holder.subtitleView.setVisibility(settings.lineCount3>=2?View.VISIBLE:View.GONE);
				holder.durationView.setVisibility(settings.lineCount3>=3?View.VISIBLE:View.GONE);
				holder.menuButton.setVisibility(View.GONE);
			} else if (viewType == 4) {
				holder.numberView.setVisibility(View.GONE);
				holder.artView.setVisibility(View.VISIBLE);
				holder.artView.setClickable(false);
				holder.artView.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline4);
				holder.titleView.setMaxLines(settings.multiline4?2:1);
				// Layout 4 shows a subtitle only when the title is single-line and at least two
				// lines are configured.
				holder.subtitleView.setVisibility(!settings.multiline4&&settings.lineCount4>=2?View.VISIBLE:View.GONE);
				holder.menuButton.setVisibility(View.GONE);
			}
			holder.extraSpacingRight.setVisibility(showExtra?View.VISIBLE:View.GONE);
		}
		catch(Exception e) {
			// do nothing
		}

		try {
			// display selected state
			if(context instanceof ActivityMultiSelectPlaylists) {
				// Selected rows get a drawable in layout 4 or the selected colour otherwise;
				// unselected rows get the unselected colour. Selection is looked up by playlist
				// name.
				holder.selector.setBackgroundResource(((ActivityMultiSelectPlaylists) context).isPlaylistSelected(playlistData.getName()) ? viewType == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor : R.color.multiUnselectedColor);
				holder.checkBox.setVisibility(((ActivityMultiSelectPlaylists)context).isPlaylistSelected(playlistData.getName()) ? View.VISIBLE : View.GONE);
			}
		}
		catch(Exception e) {
			// do nothing
		}

		try {
			// load art and display
			if(loadArt) {
				handler = new Handler();
				final SongViewHolder holderRef = holder;
				// The task is started as a thread; run is overridden to load artwork off the
				// binding thread and then post the display step.
				new AverageColorTask(context, playlistData.getFirstSongId(), playlistData.getSong(0), showSubtitle, showArtwork, showNumbers, holder.artView, null) {
					@Override
					public void run() {
						cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);
						// Posting through the handler makes the ImageView update run on the thread
						// that created the handler.
						PlaylistAdapter.this.handler.post(new ArtworkDisplayTask(cover, songId, "", 0, imageView,null) {
							@Override
							public void run() {
								try {
									// display artwork only if the row still shows the same song
									if (id == holderRef.songId){
										if (bitmap != null) {
											imageView.setImageBitmap(bitmap);
										} else {
											// A null bitmap falls back to the default album art
											// drawable.
											imageView.setImageResource(R.drawable.albumart_2);
										}
									}
								}catch (Exception e){
									// do nothing
								}
							}
						});
					}
				}.start();
			}
		}
		catch(Exception e) {
			// do nothing
		}

		return view;
	}
}
