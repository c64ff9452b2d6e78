package app.model;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row tag of the list adapters: the row's views, and the key of the item the row shows, which the
 * screens read back in their click handlers and the artwork tasks compare before setting a cover.
 */
public class SongViewHolder {

    // Text lines of a row (txt1..txt5), under the names the adapters use.
    public TextView titleText, titleView, title, text1, line1Text;
    public TextView artistText, artistView, subtitleText, subtitleView, subtitle, text2, line2Text;
    public TextView detailText, detailView, detailsText, detail, infoText, infoView, text3, line3Text;
    public TextView extraText, extraView, durationText, durationView, text4, line4Text;
    public TextView numberText, numberView, number, trackNumText, trackNumberText, positionView, text5;

    // Images and buttons.
    public ImageView circleImage, circleView, artwork, artworkView, artView, artImage, image;
    public ImageView menuButton, menuButtonView, checkBox, checkBoxImage, checkBoxView, removeButton;

    // Layouts.
    public FrameLayout root, rootFrame, rootView;
    public ViewGroup rootLayout;
    public LinearLayout selector, selectorLayout, selectorView;
    public LinearLayout extraSpacing, extraSpacingRight, extraSpacingView, textContainer;

    // The item the row shows.
    public long songId;
    public long id;
    public long itemId;
    public long albumId;
    public long secondaryId;
    public long artworkId;
    public long firstTrackId;
    public long sessionId;
    public long sortKey;
    public long dateAdded;
    public long firstAlbumId;
    public int year;
    public String name;
    public String albumName;
    public String artistName;
    public String playlistName;
    public String path;
    /** True for a song row, false for a folder row (file browser). */
    public boolean isSong;
}
