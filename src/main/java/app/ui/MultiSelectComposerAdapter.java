/*
 * Binds Session objects to composer rows for a multi-select screen, with one of four layouts
 * chosen by a fixed display mode. Each bind fills the title, two configurable text lines and a
 * position number, and hides the menu button and artwork clicks in modes 1 to 4. When the host
 * activity is ActivityMultiSelectComposers, it asks that activity whether the composer name is
 * selected and sets the row background and check mark to match. Artwork, when on, loads in the
 * background and is posted back through a Handler, then applied only if the holder still names the
 * same composer.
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

import renvania.musicplayer.ActivityMultiSelectComposers;

public class MultiSelectComposerAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	/**
	 * Holds Session objects, cast in getView and getItemId; a null list is treated as empty.
	 */
	ArrayList items;
	Context context;
	/**
	 * Layouts 1 to 4 match their mode, and any other value inflates layout 2 and leaves the
	 * per-mode visibility block unapplied. Since it never changes, each recycled row has the views
	 * the holder expects.
	 */
	int displayMode;
	DisplaySettings settings;
	boolean showArtwork;
	boolean showExtraSpacing;
	/**
	 * Rebuilt on each artwork load from inside getView, so updates run on the row-binding thread.
	 */
	Handler handler;
	
	public MultiSelectComposerAdapter(Context context, ArrayList displayItems, int mode, DisplaySettings ds, boolean artwork, boolean extraSpacing)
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
		// Gives the session id as the row id, or -1 for a position outside the list.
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
			holder.artworkView = (ImageView) layout.findViewById(R.id.circle_img1);
			holder.rootFrame = (FrameLayout) layout.findViewById(R.id.root);    
			// The selector layout and check-box image exist only for this screen; the selection
			// block below recolours and toggles them.
			holder.selectorLayout = (LinearLayout) layout.findViewById(R.id.selector);
			holder.menuButton = (ImageView) layout.findViewById(R.id.menu_button); 
			holder.extraSpacingRight = (LinearLayout) layout.findViewById(R.id.extra_spacing_right);
			holder.checkBoxImage = (ImageView) layout.findViewById(R.id.check_box_img);
			// The holder is also tagged on the artwork and menu views, so code holding either view
			// can reach the row's session.
			holder.artworkView.setTag(holder);
			holder.menuButton.setTag(holder);
			layout.setTag(holder);
		} 
		else 
		{
			// Relies on every recycled view having been inflated here with its holder as the tag.
			holder = (SongViewHolder)convertView.getTag();
		}
		
		Session session = (Session) items.get(position);		

		try
		{
			// Rewritten on every bind; the artwork callback compares against it to detect
			// recycling.
			holder.name = session.getName();
			holder.sessionId = session.getId();
			String tracksText = null;
			String albumsText = null;
			// One item uses the singular string; any other count, 0 included, fills the plural
			// format. For example, 3 albums puts 3 into this_many_albums.
			if (session.getItemCount() == 1)
			{
				tracksText = context.getString(R.string.one_track);
			}
			else
			{
				tracksText = String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), session.getItemCount());
			}
			if (session.getUniqueCount() == 1)
			{
				albumsText = context.getString(R.string.one_album);
			}
			else
			{
				albumsText = String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), session.getUniqueCount());
			}

			String name = session.getName();
			String line1Text = null;
			// The line-2 key picks the subtitle text, and an unknown key falls back to the tracks
			// and albums counts joined by a bullet.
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
			// The line-3 key picks the detail text from the same options, and an unknown key falls
			// back to the first genre.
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

			// One-based, so row 0 shows 1. Modes 4 and 5 with numbering on prefix it to the title,
			// e.g. "1. Name".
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

            // Unlike the plain composer list, artwork is never clickable here and the menu button
            // is hidden in every mode from 1 to 4, leaving taps to the selection.
            if (displayMode == 1)
			{
		        holder.numberView.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
		        holder.artworkView.setVisibility(View.GONE);
				holder.artworkView.setClickable(false);
				holder.artworkView.setForeground(null);
				holder.titleView.setSingleLine(true);
				holder.titleView.setMaxLines(1);	
				holder.menuButton.setVisibility(View.GONE);
			}
			else if (displayMode == 2)
			{
                holder.numberView.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
                holder.artworkView.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);				
				holder.artworkView.setClickable(false);	
				holder.artworkView.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline2);
				holder.titleView.setMaxLines(settings.multiline2 ? 2 : 1);
				holder.subtitleView.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
				holder.menuButton.setVisibility(View.GONE);    
			}        
			else if (displayMode == 3)
			{
	            holder.numberView.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
	            holder.artworkView.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);		        
				holder.artworkView.setClickable(false);	
				holder.artworkView.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline3);
				holder.titleView.setMaxLines(settings.multiline3 ? 2 : 1);
				// With lineCount3 at 2 only the subtitle shows; at 3 or more the detail line shows
				// too.
				holder.subtitleView.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
				holder.detailView.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
				holder.menuButton.setVisibility(View.GONE);    
			}
			else if (displayMode == 4)
			{
				holder.numberView.setVisibility(View.GONE);
				holder.artworkView.setVisibility(View.VISIBLE);
				holder.artworkView.setClickable(false);		
				holder.artworkView.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline4);
				holder.titleView.setMaxLines(settings.multiline4 ? 2 : 1);
				// A multiline title in mode 4 hides the subtitle even when lineCount4 is 2 or
				// more.
				holder.subtitleView.setVisibility (!settings.multiline4 && settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE);
				holder.menuButton.setVisibility(View.GONE);    
			}

			holder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);			
		}
		catch (Exception e)
		{
		}

		try
		{
			// Selection state lives in the host activity and is keyed by composer name, so this
			// block runs only when the adapter is hosted there.
			if (context instanceof ActivityMultiSelectComposers)
			{
				// A selected row gets the z_view_bk14 drawable in mode 4 and multiSelectedColor in
				// other modes; an unselected row always gets multiUnselectedColor.
				holder.selectorLayout.setBackgroundResource(((ActivityMultiSelectComposers)context).isComposerSelected(session.getName()) ? displayMode == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor : R.color.multiUnselectedColor);		
				// The check mark shows exactly when the composer is selected, and is reset on
				// every bind so recycled rows do not keep an old mark.
				holder.checkBoxImage.setVisibility(((ActivityMultiSelectComposers)context).isComposerSelected(session.getName()) ? View.VISIBLE : View.GONE);
			}		
		}
		catch (Exception e)
		{
		}		
		
		try
		{			
			if (showArtwork)
			{
				// The placeholder is set before loading so a recycled row drops the previous
				// composer's picture at once.
				holder.artworkView.setImageResource(R.drawable.artistart_1);
				handler = new Handler();
				// The final copy lets the posted update read the holder's name at the moment it
				// runs.
				final SongViewHolder holderCopy = holder;
				// Load the artist image in the background; apply it only if the row still shows the same composer
				new ImageLoadTask(context, session.getName(), holder.artworkView, null)
				{
					@Override
					public void run()
					{
						{
							// Looks up the image by the primary artist taken from the composer
							// name, then hands it to the handler so the view is changed on that
							// thread.
							cover = MediaUtils.loadArtistImage(context, MediaUtils.getPrimaryArtist(artistName));
							handler.post(new ArtworkUpdate(cover, artistName, 0, imageView, null)
							{
								@Override
								public void run()
								{
									try
									{				
										// If the holder now names another composer, the result is
										// discarded; otherwise a null image falls back to the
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
