/*
 * Binds a list of Song objects to the track rows of an album screen, in one of four layouts chosen
 * by viewType. getView either inflates a new row and stores its child views in a SongViewHolder
 * set as the row's tag, or reuses a recycled row's holder. It fills three text lines from the song
 * and the DisplaySettings choices for that type, then sets per-type visibility. When the context
 * is ActivityMultiSelectAlbumSongs, it asks that activity whether each song is current or
 * selected, and colors the row and check box to match. With showArtwork set, an AverageColorTask
 * loads the song's cover and posts an ArtworkDisplayTask through a Handler, which draws only if
 * the row still holds the same song.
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

import renvania.musicplayer.ActivityMultiSelectAlbumSongs;

public class AlbumSongsAdapter extends BaseAdapter{
	/**
	 * Holds Song objects; getView casts each entry to Song, and a null list gives a count of zero.
	 */
	ArrayList items;
    Context context;
    /**
     * Values 1 to 4 pick list_item_album_song_1 to list_item_album_song_4; any other value
     * inflates the type 2 layout.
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
     * Created in getView on the thread that calls it, so the display tasks posted through it run
     * on that thread's looper.
     */
    Handler handler;
    /**
     * When set, and the context is ActivityMultiSelectAlbumSongs, text colors follow whether each
     * song is the current one.
     */
    boolean multiSelectMode;
    boolean showArtwork;
    boolean showExtraSpacing;
    
    public AlbumSongsAdapter(Context context, ArrayList items, int viewType, DisplaySettings settings, boolean loadArtwork, boolean cacheArtwork, boolean roundArtwork, boolean multiSelectMode, boolean showArtwork, boolean showExtraSpacing){
    	this.items = items;
        this.context = context;
        this.viewType = viewType;
        this.settings = settings;
        this.loadArtwork = loadArtwork;
        this.cacheArtwork = cacheArtwork;
        this.roundArtwork = roundArtwork;
        this.multiSelectMode = multiSelectMode;
        this.showArtwork = showArtwork;
        this.showExtraSpacing = showExtraSpacing;
        
        inflater = LayoutInflater.from(context);
    }
	
	/**
	 * A null list returns 0, so the list shows no rows.
	 */
	public int getCount() {
		if(items == null) {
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
	 * The id is the position itself, for example 3 for the fourth row; positions outside 0 to
	 * size-1 return -1.
	 */
	public long getItemId(int arg0) {
		if(arg0 >= 0 && arg0 < items.size()) {
			return arg0;
		}
		else {
			return -1;
		}
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		View v;
		final SongViewHolder holder;
		// No recycled row is available, so a new row is inflated for viewType and its child views
		// are looked up once, including the selector and the check box used by multi-select.
		if(view == null){
            if(viewType == 1) {
            	v = inflater.inflate(R.layout.list_item_album_song_1, null);
            }
            else if(viewType == 2) {
            	v = inflater.inflate(R.layout.list_item_album_song_2, null);
            }
            else if(viewType == 3) {
            	v = inflater.inflate(R.layout.list_item_album_song_3, null);
            }
            else if(viewType == 4) {
            	v = inflater.inflate(R.layout.list_item_album_song_4, null);
            }
            else {
            	v = inflater.inflate(R.layout.list_item_album_song_2, null); // Just in case
            }
            
            holder = new SongViewHolder();
            holder.titleText = (TextView) v.findViewById(R.id.txt1);
            holder.subtitleText = (TextView) v.findViewById(R.id.txt2);
            holder.detailsText = (TextView) v.findViewById(R.id.txt3);
            holder.extraText = (TextView) v.findViewById(R.id.txt4);
            holder.numberText = (TextView) v.findViewById(R.id.txt5);
            holder.artwork = (ImageView) v.findViewById(R.id.circle_img1);
            holder.root = (FrameLayout) v.findViewById(R.id.root);
            holder.selector = (LinearLayout) v.findViewById(R.id.selector);
            holder.menuButton = (ImageView) v.findViewById(R.id.menu_button);
            holder.extraSpacingRight = (LinearLayout) v.findViewById(R.id.extra_spacing_right);
            holder.checkBox = (ImageView) v.findViewById(R.id.check_box_img);
            
            // The artwork, the menu button and the row share one holder tag, so code holding any
            // one of them can reach the song and album ids bound below.
            holder.artwork.setTag(holder);
            holder.menuButton.setTag(holder);
            v.setTag(holder);
        }
        else {
        	// For a recycled row, its holder is reused and the bound fields below are overwritten
        	// for the new position.
        	holder = (SongViewHolder)view.getTag();
        	v = view;
        }
        
        final Song item = (Song)items.get(position);
        
        try {
            // The artwork callback compares against songId, so it must be set before the task
            // below starts.
            holder.songId = item.getId();
            holder.secondaryId = item.getAlbumId();
            
            String s1 = "";
            String s2 = "";
            String s3 = "";
            
            String s5 = "";
            // A track number of 0 shows as "-", and any other number shows as its digits.
            if(item.getTrackNumber() == 0) {
                s5 = "-";
            }
            else {
                s5 = String.valueOf(item.getTrackNumber());
            }
            
            if(settings.getLine1Field(viewType).equals("title")) {
            	s1 = item.getTitle();
            }
            else if(settings.getLine1Field(viewType).equals("filename")) {
            	s1 = item.getFileName();
            }
            else {
            	s1 = item.getTitle();
            }
            
            if(settings.getLine2Field(viewType).equals("artist")) {
            	s2 = item.getArtistNames();
            }
            else if(settings.getLine2Field(viewType).equals("title")) {
            	s2 = item.getTitle();
            }
            else if(settings.getLine2Field(viewType).equals("filename")) {
            	s2 = item.getFileName();
            }
            else if(settings.getLine2Field(viewType).equals("composer")) {
            	s2 = item.getComposer();
            }
            else if(settings.getLine2Field(viewType).equals("album-artist")) {
            	s2 = item.getAlbumArtist();
            }
            else if(settings.getLine2Field(viewType).equals("album")) {
            	s2 = item.getAlbum();
            }
            else {
            	s2 = item.getArtistNames();
            }
            
            // Options that include the year show the unknown string when the year is 0. For
            // example, extension_duration_year gives the extension, the duration text and the year
            // joined by bullets. An unrecognized option also uses that three-part form.
            if(settings.getLine3Field(viewType).equals("extension_duration_year")){
                String year = context.getString(R.string.unknown);
                if(item.getYear() != 0){
                    year = item.getYearText();
                }

                s3 = item.getFileExtension() + " • " + item.getDurationText() + " • " + year;
            }
            else if(settings.getLine3Field(viewType).equals("filename")) {
            	s3 = item.getFileName();
            }
            else if(settings.getLine3Field(viewType).equals("artist")) {
            	s3 = item.getArtistNames();
            }
            else if(settings.getLine3Field(viewType).equals("composer")) {
            	s3 = item.getComposer();
            }
            else if(settings.getLine3Field(viewType).equals("album-artist")) {
            	s3 = item.getAlbumArtist();
            }
            else if(settings.getLine3Field(viewType).equals("album")) {
            	s3 = item.getAlbum();
            }
            else if(settings.getLine3Field(viewType).equals("genre")) {
            	s3 = item.getGenre();
            }
            else if(settings.getLine3Field(viewType).equals("duration_year")){
                String year = context.getString(R.string.unknown);
                if(item.getYear() != 0){
                    year = item.getYearText();
                }

                s3 = item.getDurationText() + " • " + year;
            }
            else if(settings.getLine3Field(viewType).equals("extension_duration")) {
            	s3 = item.getFileExtension() + " • " + item.getDurationText();
            }
            else {
            	String year = context.getString(R.string.unknown);
                if(item.getYear() != 0){
                    year = item.getYearText();
                }
                
            	s3 = item.getFileExtension() + " • " + item.getDurationText() + " • " + year;
            }
            
            // Types 4 and 5 prefix the title with the track number when numbering is on; track 7
            // gives "7. Title" and track 0 gives "-. Title". Unlike the album list, the number
            // comes from the track, not the row position.
            if((viewType == 4 || viewType == 5) && settings.isNumbered(viewType)) {
            	s1 = s5 + ". " + s1;
            }
            
            holder.titleText.setText(s1);
            holder.subtitleText.setText(s2);
            holder.detailsText.setText(s3);
            holder.numberText.setText(s5);
            
            // Every listed type hides the menu button and makes the artwork non-clickable with no
            // foreground. Type 1 also hides the artwork and keeps the title to one line.
            if(viewType == 1){
                holder.numberText.setVisibility(settings.showNumber1? View.VISIBLE : View.GONE);
                holder.artwork.setVisibility(View.GONE);
                holder.artwork.setClickable(false);
                holder.artwork.setForeground(null);
                
                holder.titleText.setSingleLine(true);
                holder.titleText.setMaxLines(1);
                
                holder.menuButton.setVisibility(View.GONE);
            } else if(viewType == 2){
                holder.numberText.setVisibility(settings.showNumber2? View.VISIBLE : View.GONE);
                holder.artwork.setVisibility(settings.showArt2? View.VISIBLE : View.GONE);
                holder.artwork.setClickable(false);
                holder.artwork.setForeground(null);

                holder.titleText.setSingleLine(!settings.multiline2);
                holder.titleText.setMaxLines(settings.multiline2? 2 : 1);
                
                holder.subtitleText.setVisibility(settings.lineCount2 >= 2? View.VISIBLE : View.GONE);

                holder.menuButton.setVisibility(View.GONE);
            } else if(viewType == 3){
                holder.numberText.setVisibility(settings.showNumber3? View.VISIBLE : View.GONE);
                holder.artwork.setVisibility(settings.showArt3? View.VISIBLE : View.GONE);
                holder.artwork.setClickable(false);
                holder.artwork.setForeground(null);

                holder.titleText.setSingleLine(!settings.multiline3);
                holder.titleText.setMaxLines(settings.multiline3? 2 : 1);
                
                // Type 3 uses lineCount3 to show the subtitle at 2 or more lines, and the details
                // line at 3 or more.
                holder.subtitleText.setVisibility(settings.lineCount3 >= 2? View.VISIBLE : View.GONE);
                holder.detailsText.setVisibility(settings.lineCount3 >= 3? View.VISIBLE : View.GONE);

                holder.menuButton.setVisibility(View.GONE);
            } else if(viewType == 4){
                holder.numberText.setVisibility(View.GONE);
                holder.artwork.setVisibility(View.VISIBLE);
                holder.artwork.setClickable(false);
                holder.artwork.setForeground(null);
                
                holder.titleText.setSingleLine(!settings.multiline4);
                holder.titleText.setMaxLines(settings.multiline4? 2 : 1);
                
                // A two-line title hides the subtitle, so the subtitle shows only with a
                // single-line title and at least two configured lines.
                holder.subtitleText.setVisibility(!settings.multiline4 && settings.lineCount4 >= 2? View.VISIBLE : View.GONE);
                
                holder.menuButton.setVisibility(View.GONE);
            }
            
            holder.extraSpacingRight.setVisibility(showExtraSpacing? View.VISIBLE : View.GONE);
        } catch(Exception ex) {}

        try {
            // Text colors change only in multi-select mode on that activity. The current song gets
            // the playing colors on all five text views, and other songs get the song colors.
            if(multiSelectMode && context instanceof ActivityMultiSelectAlbumSongs) {
                holder.titleText.setTextColor(((ActivityMultiSelectAlbumSongs)context).isCurrentSong(item.getId())? context.getResources().getColor(R.color.playingSongColor1) : context.getResources().getColor(R.color.songColor1));
                holder.subtitleText.setTextColor(((ActivityMultiSelectAlbumSongs)context).isCurrentSong(item.getId())? context.getResources().getColor(R.color.playingSongColor2) : context.getResources().getColor(R.color.songColor2));
                holder.detailsText.setTextColor(((ActivityMultiSelectAlbumSongs)context).isCurrentSong(item.getId())? context.getResources().getColor(R.color.playingSongColor3) : context.getResources().getColor(R.color.songColor3));
                holder.extraText.setTextColor(((ActivityMultiSelectAlbumSongs)context).isCurrentSong(item.getId())? context.getResources().getColor(R.color.playingSongColor4) : context.getResources().getColor(R.color.songColor4));
                holder.numberText.setTextColor(((ActivityMultiSelectAlbumSongs)context).isCurrentSong(item.getId())? context.getResources().getColor(R.color.playingSongColor5) : context.getResources().getColor(R.color.songColor5));
            }
            
            // The selection state is drawn whenever the context is that activity, even outside
            // multiSelectMode. A selected row gets the z_view_bk14 drawable in type 4 and the
            // selected color in other types, and shows the check box; an unselected row gets the
            // unselected color and hides the check box.
            if(context instanceof ActivityMultiSelectAlbumSongs) {
                holder.selector.setBackgroundResource(((ActivityMultiSelectAlbumSongs)context).isSelected(item.getId())? (viewType == 4? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
                holder.checkBox.setVisibility(((ActivityMultiSelectAlbumSongs)context).isSelected(item.getId())? View.VISIBLE : View.GONE);
            }
        } catch(Exception ex) {}
        
        try {
            if(showArtwork){
                handler = new Handler();

                // The task receives the song's own id and the song, with no text container, so no
                // dominant color is used here.
                new AverageColorTask(context, item.getId(), item, loadArtwork, cacheArtwork, roundArtwork, holder.artwork, null){
                    public void run(){
                        // Loads the cover through MediaUtils and posts it with color 0 and no
                        // container, so only the artwork view is updated.
                        cover = MediaUtils.loadSongArtwork(context, songId, track, withArt, withTitle, withAlbum);
                        handler.post(new ArtworkDisplayTask (cover, songId, "", 0, imageView, null){
                            public void run(){
                                try{
                                    // Skip if the row has been recycled for another song
                                    if(id == holder.songId){
                                        // A missing cover shows the albumart_2 placeholder, so the
                                        // row does not keep another song's image.
                                        if(bitmap != null){
                                            imageView.setImageBitmap(bitmap);
                                        } else {
                                            imageView.setImageResource(R.drawable.albumart_2);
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
