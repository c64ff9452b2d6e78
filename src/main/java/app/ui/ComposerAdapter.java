/*
 * Binds a list of Session objects to composer rows, using one of four row layouts picked by a
 * display mode that is fixed when the adapter is built. getView inflates a row once and keeps its
 * child views in a SongViewHolder. On every call it fills the title, two configurable text lines
 * and a position number from the session, then applies the per-mode visibility and line settings
 * from DisplaySettings. When artwork is on, it shows a placeholder and starts a background image
 * load. That load's result is posted back through a Handler and applied only if the holder still
 * names the same composer.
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

import java.util.ArrayList;
import java.util.Locale;

import app.model.DisplaySettings;
import app.model.Session;
import app.model.SongViewHolder;
import app.task.ArtworkUpdate;
import app.task.ImageLoadTask;
import power.amp.musicplayer.pi.audioplayer.R;

public class ComposerAdapter extends BaseAdapter
	{
	    LayoutInflater inflater;
		/**
		 * Expected to hold only Session objects, since getView and getItemId cast each element; a
		 * null list counts as zero rows.
		 */
		ArrayList items;
		Context context;
		/**
		 * Picks the row layout and which per-mode settings apply: 1 to 4 have their own layouts,
		 * and any other value inflates layout 2 and skips the per-mode visibility block. It never
		 * changes after construction, so every recycled row came from the same layout.
		 */
		int displayMode;
		DisplaySettings settings;
		/**
		 * Turns the background artist-image load on or off for all rows; the per-mode settings
		 * only decide whether the image view is visible.
		 */
		boolean showArtwork;
		boolean showExtraSpacing;
		/**
		 * Created anew on each artwork load inside getView, so its posts run on the thread that
		 * binds the rows.
		 */
		Handler handler;
		
	    public ComposerAdapter(Context context, ArrayList displayItems, int mode, DisplaySettings ds, boolean artwork, boolean extraSpacing)
		{
	        items = displayItems;
	        this.context = context;
	        displayMode = mode;
	        settings = ds;
			showArtwork = artwork;
			showExtraSpacing = extraSpacing;
	        inflater = LayoutInflater.from(context);
	    }
	    
	    @Override
	    public int getCount()
		{
			if (items == null)
			{
				return 0;
			}
	        return items.size();
	    }
	
	    @Override
	    public Object getItem(int position)
		{
	        return null;
	    }
	
	    @Override
	    public long getItemId(int position)
		{
			// Row ids are session ids, so an id follows the composer rather than its position;
			// positions outside the list give -1.
			if (position < 0 || position >= items.size())
			{
				return -1;
			}
			else
			{
				return ((Session)items.get(position)).getId();				
			}
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
		{
			View layout = convertView;
	        SongViewHolder holder;
	
	        // A row is inflated only when there is no view to recycle. The view lookups are done
	        // once and kept in the holder, which is set as the tag of the row and of the artwork
	        // and menu views, so code holding any of those views can reach the row's data.
	        if (convertView == null) 
			{
				if (displayMode == 1)
				{
					layout = inflater.inflate(R.layout.list_item_composer_1, null);
				}
				else if (displayMode == 2)
				{
					layout = inflater.inflate(R.layout.list_item_composer_2, null);
				}
				else if (displayMode == 3)
				{
					layout = inflater.inflate(R.layout.list_item_composer_3, null);
				}
				else if (displayMode == 4)
				{
					layout = inflater.inflate(R.layout.list_item_composer_4, null);
				}
				else
				{
					layout = inflater.inflate(R.layout.list_item_composer_2, null);
				}
	            holder = new SongViewHolder();
	            holder.titleView = (TextView) layout.findViewById(R.id.txt1);
	            holder.subtitleView = (TextView) layout.findViewById(R.id.txt2);
				holder.detailView = (TextView) layout.findViewById(R.id.txt3);
				holder.infoView = (TextView) layout.findViewById(R.id.txt4);
				holder.numberView = (TextView) layout.findViewById(R.id.txt5);
	            holder.rootFrame = (FrameLayout) layout.findViewById(R.id.root);    
	            holder.artworkView = (ImageView) layout.findViewById(R.id.circle_img1);
				holder.menuButton = (ImageView) layout.findViewById(R.id.menu_button);
				holder.extraSpacingRight = (LinearLayout) layout.findViewById(R.id.extra_spacing_right);
	            holder.artworkView.setTag(holder);
				holder.menuButton.setTag(holder);
	            layout.setTag(holder);
	        } 
	        else 
			{
	            // A recycled row already carries the holder created above, which works because
	            // every convertView here was inflated by this adapter.
	            holder = (SongViewHolder)convertView.getTag();
	        }
	        
	        Session session = (Session) items.get(position);		
	
			try
			{
		        // holder.name is rewritten on every bind, and a pending artwork load compares
		        // against it to tell whether the row now shows another composer.
		        holder.name = session.getName();
				long sessionid = session.getId();
				holder.sessionId = sessionid;
				int itemCount = session.getItemCount();
				int uniqueAlbumCount = session.getUniqueCount();
				String tracksText = null;
				String albumsText = null;
				// A count of exactly one uses the singular string; any other count, zero included,
				// fills the plural format in the default locale. For example, 12 tracks puts 12
				// into this_many_tracks.
				if (itemCount == 1)
				{
					tracksText = context.getString(R.string.one_track);
				}
				else
				{
					tracksText = String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), itemCount);
				}
				if (uniqueAlbumCount == 1)
				{
					albumsText = context.getString(R.string.one_album);
				}
				else
				{
					albumsText = String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), uniqueAlbumCount);
				}
				
				String name = session.getName();
				String line1Text = null;
				// The line-2 setting fills the subtitle view with a tracks, albums, duration or
				// genre combination joined by bullet separators; an unrecognised key falls back to
				// tracks and albums.
				if (settings.getLine2Field(displayMode).equals("tracks_albums"))
				{
					line1Text = tracksText + " \u2022 " + albumsText;
				}
				else if (settings.getLine2Field(displayMode).equals("tracks_albums_duration"))
				{
					line1Text = tracksText + " \u2022 " + albumsText + " \u2022 " + session.getFormattedDuration();
				}
				else if (settings.getLine2Field(displayMode).equals("duration"))
				{
					line1Text = session.getFormattedDuration();
				}
				else if (settings.getLine2Field(displayMode).equals("genre"))
				{
					line1Text = session.getFirstGenre();
				}
				else if (settings.getLine2Field(displayMode).equals("genre_duration"))
				{
					line1Text = session.getFirstGenre() + " \u2022 " + session.getFormattedDuration();
				}
				else
				{
					line1Text = tracksText + " \u2022 " + albumsText;
				}
		
				String line2Text = null;
				// The line-3 setting fills the detail view from the same choices, but an
				// unrecognised key falls back to the genre alone.
				if (settings.getLine3Field(displayMode).equals("genre"))
				{
					line2Text = session.getFirstGenre();
				}
				else if (settings.getLine3Field(displayMode).equals("tracks_albums"))
				{
					line2Text = tracksText + " \u2022 " + albumsText;
				}
				else if (settings.getLine3Field(displayMode).equals("tracks_albums_duration"))
				{
					line2Text = tracksText + " \u2022 " + albumsText + " \u2022 " + session.getFormattedDuration();
				}
				else if (settings.getLine3Field(displayMode).equals("duration"))
				{
					line2Text = session.getFormattedDuration();
				}
				else if (settings.getLine3Field(displayMode).equals("genre_duration"))
				{
					line2Text = session.getFirstGenre() + " \u2022 " + session.getFormattedDuration();
				}
				else
				{
					line2Text = session.getFirstGenre();
				}
		
				// Numbers are one-based, so position 0 shows 1. In modes 4 and 5 with numbering
				// on, the number is also put before the title, turning "Name" in the first row
				// into "1. Name".
				String trackNumberText = String.valueOf(position + 1);
		
				if (displayMode == 4 || displayMode == 5)
				{
					if (settings.isNumbered(displayMode))
					{
						name = trackNumberText + ". " + name;
					}						
				}
						
				holder.titleView.setText(name);
				holder.subtitleView.setText(line1Text);
				holder.detailView.setText(line2Text);
				holder.numberView.setText(trackNumberText);
		
	            // Each mode branch sets every property it touches, because a recycled row may
	            // still carry the state of the composer it showed before. Mode 1 never shows
	            // artwork and keeps the title to one line.
	            if (displayMode == 1)
				{
			        holder.numberView.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
			        holder.artworkView.setVisibility(View.GONE);
					holder.artworkView.setClickable(false);
					holder.artworkView.setForeground(null);
					holder.titleView.setSingleLine(true);
					holder.titleView.setMaxLines(1);
				}
				else if (displayMode == 2)
				{
	                // Modes 2 and 3 read number, artwork, artwork clickability and multiline title
	                // from their own settings. A clickable image also gets a foreground drawable,
	                // which is cleared when it is not clickable.
	                holder.numberView.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
	                holder.artworkView.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);				
					holder.artworkView.setClickable(settings.artClickable2);
					holder.artworkView.setForeground(settings.artClickable2 ? androidx.core.content.ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);
					holder.titleView.setSingleLine(!settings.multiline2);
					holder.titleView.setMaxLines(settings.multiline2 ? 2 : 1);
					holder.subtitleView.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
				}        
				else if (displayMode == 3)
				{
		            holder.numberView.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
		            holder.artworkView.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);		        
					holder.artworkView.setClickable(settings.artClickable3);	
					holder.artworkView.setForeground(settings.artClickable3 ? androidx.core.content.ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);
					holder.titleView.setSingleLine(!settings.multiline3);
					holder.titleView.setMaxLines(settings.multiline3 ? 2 : 1);
					// lineCount3 drives both extra lines: 2 shows only the subtitle, and 3 or more
					// also shows the detail line.
					holder.subtitleView.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
					holder.detailView.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
				}
				else if (displayMode == 4)
				{
					holder.numberView.setVisibility(View.GONE);
					holder.artworkView.setVisibility(View.VISIBLE);
					holder.artworkView.setClickable(false);		
					holder.artworkView.setForeground(null);
					holder.titleView.setSingleLine(!settings.multiline4);
					holder.titleView.setMaxLines(settings.multiline4 ? 2 : 1);
					// In mode 4 a two-line title takes the subtitle's place, so the subtitle shows
					// only when the title is single-line and lineCount4 is at least 2.
					holder.subtitleView.setVisibility (!settings.multiline4 && settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE);
				}
		
				holder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);			
			}
			catch (Exception e)
			{
			}
			
			try
			{
				if (showArtwork)
				{
					// The placeholder goes in first so a recycled row does not keep the previous
					// composer's image while the new one loads.
					holder.artworkView.setImageResource(R.drawable.artistart_1);
					handler = new Handler();
					// A final local copy lets the posted update read the holder's name as it is
					// when the update runs, not as it was when the load began.
					final SongViewHolder holderCopy = holder;
					// Load the artist image in the background; apply it only if the row still shows the same composer
					new ImageLoadTask(context, session.getName(), holder.artworkView, null)
					{
						@Override
						public void run()
						{
							// Looks up the image by the primary artist derived from the composer
							// name, then posts the result so the view is changed on the handler's
							// thread.
							cover = MediaUtils.loadArtistImage(context, MediaUtils.getPrimaryArtist(artistName));
							handler.post(new ArtworkUpdate(cover, artistName, 0, imageView, null)
							{
								@Override
								public void run()
								{
									try
									{
										// A mismatch means the row was rebound during the load, so
										// the result is dropped; a null image restores the
										// placeholder.
										if (artistName.equals(holderCopy.name))
										{
											if (cover != null)
											{
												imageView.setImageBitmap(cover);
											}
											else
											{
												imageView.setImageResource(R.drawable.artistart_1);
											}
										}
									}
									catch (Exception e)
									{
									}
								}
							});
						}
					}.start();
				}
			}
			catch (Exception e)
			{
			}
			
	        return layout;
	    }
	
	}
