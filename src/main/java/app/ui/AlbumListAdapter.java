/*
 * Binds a list of Album objects to album rows for a list view, in one of five layouts chosen by
 * viewType. getView either inflates a new row and stores its child views in a SongViewHolder set
 * as the row's tag, or reuses the holder of a recycled row. It then fills the three text lines
 * from the album and the DisplaySettings choices for that viewType, and sets which parts of the
 * row are visible for that type. When showArtwork is set, it starts an AverageColorTask whose
 * run() loads the cover and its dominant color and posts an ArtworkDisplayTask through a Handler;
 * that task draws only if the row still shows the same album.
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

import app.model.Album;
import app.model.DisplaySettings;
import app.model.SongViewHolder;
import app.task.ArtworkDisplayTask;
import app.task.AverageColorTask;

import java.util.ArrayList;
import java.util.Locale;

import power.amp.musicplayer.pi.audioplayer.R;

public class AlbumListAdapter extends BaseAdapter{
	/**
	 * Holds Album objects: getView and getItemId cast each entry to Album, and a null list gives a
	 * count of zero.
	 */
	ArrayList items;
    Context context;
    /**
     * Values 1 to 5 pick list_item_album_1 to list_item_album_5. Any other value inflates the type
     * 5 layout but matches none of the per-type visibility branches below.
     */
    int viewType;
    DisplaySettings settings;
    LayoutInflater inflater;
    
    /**
     * These three flags are passed unchanged into each AverageColorTask started by getView.
     */
    boolean loadArtwork;
    boolean cacheArtwork;
    boolean roundArtwork;
    
    /**
     * Created in getView on the thread that calls it, so tasks posted through it run on that
     * thread's looper.
     */
    Handler handler;
    /**
     * Gates the whole artwork and color loading step at the end of getView.
     */
    boolean showArtwork;
    boolean showExtraSpacing;
    
    public AlbumListAdapter(Context context, ArrayList items, int viewType, DisplaySettings settings, boolean loadArtwork, boolean cacheArtwork, boolean roundArtwork, boolean showArtwork, boolean showExtraSpacing){
    	this.items = items;
        this.context = context;
        this.viewType = viewType;
        this.settings = settings;
        this.loadArtwork = loadArtwork;
        this.cacheArtwork = cacheArtwork;
        this.roundArtwork = roundArtwork;
        this.showArtwork = showArtwork;
        this.showExtraSpacing = showExtraSpacing;
        
        inflater = LayoutInflater.from(context);
    }
	
	/**
	 * A null list returns 0, so the list shows no rows instead of failing.
	 */
	public int getCount() {
		if (items == null) {
			return 0;
		}
		else {
			return items.size();
		}
	}
	
	public Object getItem(int arg0) {
		return null;
	}
	
	/**
	 * Positions from 0 to size-1 return the album's own id; any other position returns -1.
	 */
	public long getItemId(int arg0) {
		if(arg0 >= 0 && arg0 < items.size()) {
			return ((Album)items.get(arg0)).getId();
		}
		else {
			return -1;
		}
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		View v;
		final SongViewHolder holder;
		// No recycled row is available, so a new row is inflated for the current viewType and its
		// child views are looked up once here.
		if(view == null){
            if(viewType == 1) {
            	v = inflater.inflate(R.layout.list_item_album_1, null);
            }
			else if(viewType == 2) {
            	v = inflater.inflate(R.layout.list_item_album_2, null);
            }
            else if(viewType == 3) {
            	v = inflater.inflate(R.layout.list_item_album_3, null);
            }
            else if(viewType == 4) {
            	v = inflater.inflate(R.layout.list_item_album_4, null);
            }
            else if(viewType == 5) {
            	v = inflater.inflate(R.layout.list_item_album_5, null);
            }
            else {
            	v = inflater.inflate(R.layout.list_item_album_5, null); // Just in case
            }
            
            holder = new SongViewHolder();
            holder.titleText = (TextView) v.findViewById(R.id.txt1);
            holder.subtitleText = (TextView) v.findViewById(R.id.txt2);
            holder.detailsText = (TextView) v.findViewById(R.id.txt3);
            holder.extraText = (TextView) v.findViewById(R.id.txt4);
            holder.numberText = (TextView) v.findViewById(R.id.txt5);
            holder.textContainer = (LinearLayout) v.findViewById(R.id.txt_container);
            holder.root = (FrameLayout) v.findViewById(R.id.root);
            holder.artwork = (ImageView) v.findViewById(R.id.circle_img1);
            holder.menuButton = (ImageView) v.findViewById(R.id.menu_button);
            holder.extraSpacingRight = (LinearLayout) v.findViewById(R.id.extra_spacing_right);
            
            // The artwork, the menu button and the row all carry the same holder as their tag, so
            // code holding any one of them can reach the ids bound below.
            holder.artwork.setTag(holder);
            holder.menuButton.setTag(holder);
            v.setTag(holder);
        }
        else {
        	// For a recycled row, its holder is reused and every bound field below is overwritten
        	// for the new position.
        	holder = (SongViewHolder)view.getTag();
        	v = view;
        }
        
        final Album item = (Album)items.get(position);
        
        try {
            holder.albumId = item.getId();
            // The artwork callback compares its id against artworkId, so this value must be set
            // before the task below starts.
            holder.artworkId = item.getFirstTrackId();
            
            holder.secondaryId = item.getId();
            holder.albumName = item.getName();
            holder.artistName = item.getArtist();
            
            String t1 = "";
            // A single track uses the one_track string. Any other count fills the this_many_tracks
            // format; for example, 12 gives that text with 12 in it.
            if(item.getTrackCount() == 1) {
                t1 = context.getString(R.string.one_track);
            }
            else {
                t1 = String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), item.getTrackCount());
            }
            
            String year = "";
            // A max year of 0 is shown as the unknown string.
            if(item.getMaxYear() == 0) {
                year = context.getString(R.string.unknown);
            }
            else {
                year = String.valueOf(item.getMaxYear());
            }
            
            String title = item.getName();
            String subtitle = item.getArtist();
            if(settings.getLine2Field(viewType).equals("artist")) {
            	subtitle = item.getArtist();
            }
            else if(settings.getLine2Field(viewType).equals("composer")) {
            	subtitle = item.getFirstComposer();
            }
            else if(settings.getLine2Field(viewType).equals("album-artist")) {
            	subtitle = item.getFirstAlbumArtist();
            }
            else {
            	subtitle = item.getArtist();
            }
            
            // details starts as the track text, so the track-based options can reuse it. For
            // example, year_tracks_duration with year 2003 and 12 tracks gives 2003, the track
            // text and the formatted duration joined by bullets. An unrecognized option shows only
            // the year.
            String details = t1;
            if(settings.getLine3Field(viewType).equals("year")) {
            	details = year;
            }
            else if(settings.getLine3Field(viewType).equals("year_tracks")) {
            	details = year + " • " + t1;
            }
            else if(settings.getLine3Field(viewType).equals("year_tracks_duration")) {
            	details = year + " • " + t1 + " • " + item.getFormattedDuration();
            }
            else if(settings.getLine3Field(viewType).equals("year_genre")) {
            	details = year + " • " + item.getFirstGenre();
            }
            else if(settings.getLine3Field(viewType).equals("tracks")) {
            	details = details;
            }
            else if(settings.getLine3Field(viewType).equals("tracks_genre")) {
            	details = details + " • " + item.getFirstGenre();
            }
            else if(settings.getLine3Field(viewType).equals("genre")) {
            	details = item.getFirstGenre();
            }
            else {
            	details = year;
            }
            
            // Numbers are 1-based from the list position, so position 0 shows 1. Types 4 and 5
            // prefix the title with it when numbering is on, giving "1. Title".
            String s1 = String.valueOf(position + 1);
            if((viewType == 4 || viewType == 5) && settings.isNumbered(viewType)) {
            	title = s1 + ". " + title;
            }
            
            holder.titleText.setText(title);
            holder.subtitleText.setText(subtitle);
            holder.detailsText.setText(details);
            holder.numberText.setText(s1);
            
            // Each type sets every visibility flag it uses, so a recycled row does not keep values
            // from its last binding. Type 1 never shows artwork and keeps the title to one line.
            if(viewType == 1){
                holder.numberText.setVisibility(settings.showNumber1? View.VISIBLE : View.GONE);
                holder.artwork.setVisibility(View.GONE);
                holder.artwork.setClickable(false);
                holder.artwork.setForeground(null);
                
                holder.titleText.setSingleLine(true);
                holder.titleText.setMaxLines(1);
            } else if(viewType == 2){
                holder.numberText.setVisibility(settings.showNumber2? View.VISIBLE : View.GONE);
                holder.artwork.setVisibility(settings.showArt2? View.VISIBLE : View.GONE);
                holder.artwork.setClickable(settings.artClickable2);
                // Clickable artwork gets a foreground drawable and non-clickable artwork gets
                // none, so a recycled row cannot keep an old foreground.
                holder.artwork.setForeground(settings.artClickable2? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);
                
                holder.titleText.setSingleLine(!settings.multiline2);
                holder.titleText.setMaxLines(settings.multiline2? 2 : 1);
                
                holder.subtitleText.setVisibility(settings.lineCount2 >= 2? View.VISIBLE : View.GONE);
            } else if(viewType == 3){
                holder.numberText.setVisibility(settings.showNumber3? View.VISIBLE : View.GONE);
                holder.artwork.setVisibility(settings.showArt3? View.VISIBLE : View.GONE);
                holder.artwork.setClickable(settings.artClickable3);
                holder.artwork.setForeground(settings.artClickable3? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);
                
                holder.titleText.setSingleLine(!settings.multiline3);
                holder.titleText.setMaxLines(settings.multiline3? 2 : 1);
                
                holder.subtitleText.setVisibility(settings.lineCount3 >= 2? View.VISIBLE : View.GONE);
                holder.detailsText.setVisibility(settings.lineCount3 >= 3? View.VISIBLE : View.GONE);
            } else if(viewType == 4){
                holder.numberText.setVisibility(View.GONE);
                holder.artwork.setVisibility(View.VISIBLE);
                holder.artwork.setClickable(false);
                holder.artwork.setForeground(null);
                
                holder.titleText.setSingleLine(!settings.multiline4);
                holder.titleText.setMaxLines(settings.multiline4? 2 : 1);
                
                // For types 4 and 5, a two-line title hides the subtitle. The subtitle shows only
                // with a single-line title and at least two configured lines.
                holder.subtitleText.setVisibility(!settings.multiline4 && settings.lineCount4 >= 2? View.VISIBLE : View.GONE);
            } else if(viewType == 5){
                holder.numberText.setVisibility(View.GONE);
                holder.artwork.setVisibility(View.VISIBLE);
                holder.artwork.setClickable(false);
                holder.artwork.setForeground(null);
                
                holder.titleText.setSingleLine(!settings.multiline5);
                holder.titleText.setMaxLines(settings.multiline5? 2 : 1);
                
                holder.subtitleText.setVisibility(!settings.multiline5 && settings.lineCount5 >= 2? View.VISIBLE : View.GONE);
            }
            
            holder.extraSpacingRight.setVisibility(showExtraSpacing? View.VISIBLE : View.GONE);
        } catch(Exception ex) {}

        try {
        	// Type 5 uses its own absolute text colors; every other type uses the song colors.
        	if(viewType == 5) {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.absoluteTextColor1));
            	holder.subtitleText.setTextColor(context.getResources().getColor(R.color.absoluteTextColor2));
			}
			else {
				holder.titleText.setTextColor(context.getResources().getColor(R.color.songColor1));
            	holder.subtitleText.setTextColor(context.getResources().getColor(R.color.songColor2));
			}
        } catch(Exception ex) {}
        
        try {
            if(showArtwork){
                handler = new Handler();

                // The task receives the album's first track id and first track, the three artwork
                // flags, and the row's artwork view and text container, which the posted display
                // step draws into.
                new AverageColorTask(context, item.getFirstTrackId(), item.getTrack(0), loadArtwork, cacheArtwork, roundArtwork, holder.artwork, holder.textContainer){
                    public void run(){
                        // Loads the cover through MediaUtils and computes its dominant color, then
                        // hands both to the display step through the handler.
                        cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);
                        color = dominantColor(cover);
                        handler.post(new ArtworkDisplayTask (cover, songId, "", color, imageView, container){
                            public void run(){
                                try{
                                    // Skip if the row has been recycled for another album
                                    if(id == holder.artworkId){
                                        // A missing cover shows the albumart_2 placeholder, so the
                                        // row does not keep another album's image.
                                        if(bitmap != null){
                                            imageView.setImageBitmap(bitmap);
                                        } else {
                                            imageView.setImageResource(R.drawable.albumart_2);
                                        }

                                        // Only type 5 fills the text container with the dominant
                                        // color; the other types clear any background left from a
                                        // previous binding.
                                        if(AlbumListAdapter.this.viewType == 5){
                                            container.setBackgroundColor(color);
                                        } else {
                                            container.setBackground(null);
                                        }
                                    }
                                } catch(Exception ex){}
                            }
                        });
                    }
                }.start();
            }
        } catch(Exception ex) {}
        
        // The row is returned at once, and the artwork arrives later through the posted task.
        return v;
    }
}
