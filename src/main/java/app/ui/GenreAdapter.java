/*
 * Binds a list of SessionStats entries, one per genre, to row views. getView inflates one of four
 * layouts chosen by mode and reuses a SongViewHolder kept in the view's tag. It builds track and
 * album counts and a duration into text lines chosen by the settings for that mode. When the host
 * is ActivityMultiSelectGenres, each row's background and check mark follow whether that genre's
 * name is selected there.
 */
package app.ui;

import android.content.Context;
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

import power.amp.musicplayer.pi.audioplayer.R;

import app.model.DisplaySettings;
import app.model.SessionStats;
import app.model.SongViewHolder;

import renvania.musicplayer.ActivityMultiSelectGenres;

public class GenreAdapter extends BaseAdapter {

    /**
     * Raw list whose entries getView and getItemId cast to SessionStats.
     */
    ArrayList items;
    Context context;
    LayoutInflater inflater;
    /**
     * Chooses the layout (1 to 4, with other values using the mode-2 layout) and which settings
     * apply; modes other than 1 to 4 only set text and leave visibilities as the layout defines
     * them.
     */
    int mode;
    DisplaySettings settings;
    boolean showExtraSpacing;

    public GenreAdapter(Context context, ArrayList items, int mode, DisplaySettings settings, boolean showExtraSpacing) {
        this.items = items;
        this.context = context;
        this.mode = mode;
        this.settings = settings;
        this.showExtraSpacing = showExtraSpacing;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {

        if(items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        if((position >= 0) && (position < items.size())) {
            // Unlike FileAdapter, the id is the genre's own id, so it stays tied to the genre when
            // rows move.
            return (((SessionStats) items.get(position)).getId());
        }
        else
            return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SongViewHolder holder;

        if(convertView==null){

            if(mode == 1)
                view = inflater.inflate(R.layout.list_item_genre_1, null);
            else if(mode == 2)
                view = inflater.inflate(R.layout.list_item_genre_2, null);
            else if(mode == 3)
                view = inflater.inflate(R.layout.list_item_genre_3, null);
            else if(mode == 4)
                view = inflater.inflate(R.layout.list_item_genre_4, null);
            else
                view = inflater.inflate(R.layout.list_item_genre_2,null);

            // Besides the shared child views, genre rows also look up the selector background and
            // check box used for multi-select.
            holder = new SongViewHolder();

            holder.titleView = (TextView)view.findViewById(R.id.txt1);
            holder.subtitleView = (TextView)view.findViewById(R.id.txt2);
            holder.detailView = (TextView)view.findViewById(R.id.txt3);
            holder.extraView = (TextView)view.findViewById(R.id.txt4);
            holder.numberView = (TextView)view.findViewById(R.id.txt5);
            holder.circleImage = (ImageView)view.findViewById(R.id.circle_img1);
            holder.rootLayout = (FrameLayout)view.findViewById(R.id.root);
            holder.selector = (LinearLayout)view.findViewById(R.id.selector);
            holder.menuButton = (ImageView)view.findViewById(R.id.menu_button);
            holder.extraSpacingRight = (LinearLayout)view.findViewById(R.id.extra_spacing_right);
            holder.checkBox = (ImageView)view.findViewById(R.id.check_box_img);

            holder.circleImage.setTag(holder);
            holder.menuButton.setTag(holder);
            view.setTag(holder);
        }
        else{
            holder = (SongViewHolder)convertView.getTag();
        }

        SessionStats temp = (SessionStats)items.get(position);

        try {
            // Id and name are stored on the holder so code that receives a tagged view can tell
            // which genre it belongs to.
            holder.id = temp.getId();
            holder.name = temp.getName();
            String tracksTxt;
            String albumsTxt;

            // Singular strings are used only for a count of exactly 1; any other count, including
            // 0, is formatted into the plural string, e.g. 12 tracks and 3 albums.
            if (temp.getItemCount() == 1)
                tracksTxt = context.getString(R.string.one_track);
            else
                tracksTxt = String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), temp.getItemCount());

            if (temp.getUniqueCount() == 1)
                albumsTxt = context.getString(R.string.one_album);
            else
                albumsTxt = String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), temp.getUniqueCount());

            String txt1;
            String txt2;
            String txt3;

            txt1 = temp.getName();

            if (settings.getLine2Field(mode).equals("tracks_albums"))
                txt2 = tracksTxt + " " + "\u2022" + " " + albumsTxt;
            else if (settings.getLine2Field(mode).equals("tracks_albums_duration"))
                txt2 = tracksTxt + " " + "\u2022" + " " + albumsTxt + " " + "\u2022" + " " + temp.getFormattedDuration();
            else if (settings.getLine2Field(mode).equals("duration"))
                txt2 = temp.getFormattedDuration();
            else
                txt2 = tracksTxt + " " + "\u2022" + " " + albumsTxt;

            if (settings.getLine3Field(mode).equals("duration"))
                txt3 = temp.getFormattedDuration();
            else if (settings.getLine3Field(mode).equals("tracks_albums"))
                txt3 = tracksTxt + " " + "\u2022" + " " + albumsTxt;
            else if (settings.getLine3Field(mode).equals("tracks_albums_duration"))
                txt3 = tracksTxt + " " + "\u2022" + " " + albumsTxt + " " + "\u2022" + " " + temp.getFormattedDuration();
            else
                txt3 = temp.getFormattedDuration();

            // Numbers follow the list position, so row 0 shows "1".
            String trackNoTxt = String.valueOf(position + 1);

            // Each mode reapplies every visibility and line setting because recycled views keep
            // what the last bind set.
            if (mode == 1) {
                holder.titleView.setText(txt1);
                holder.subtitleView.setText(txt2);
                holder.detailView.setText(txt3);
                holder.numberView.setText(trackNoTxt);

                holder.numberView.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);

                holder.circleImage.setVisibility(View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleView.setSingleLine(true);
                holder.titleView.setMaxLines(1);

                holder.menuButton.setVisibility(View.GONE);
            } else if (mode == 2) {

                holder.titleView.setText(txt1);
                holder.subtitleView.setText(txt2);
                holder.detailView.setText(txt3);
                holder.numberView.setText(trackNoTxt);

                holder.numberView.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);

                holder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
                // Genre art is never clickable in any mode, and its foreground is cleared.
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleView.setSingleLine(!settings.multiline2);
                holder.titleView.setMaxLines(settings.multiline2 ? 2 : 1);
                holder.subtitleView.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);

                holder.menuButton.setVisibility(View.GONE);

            } else if (mode == 3) {

                holder.titleView.setText(txt1);
                holder.subtitleView.setText(txt2);
                holder.detailView.setText(txt3);
                holder.numberView.setText(trackNoTxt);

                holder.numberView.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);

                holder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleView.setSingleLine(!settings.multiline3);
                holder.titleView.setMaxLines(settings.multiline3 ? 2 : 1);
                holder.subtitleView.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
                holder.detailView.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);

                holder.menuButton.setVisibility(View.GONE);

            } else if (mode == 4) {
                // Mode 4 hides the number view, so numbering appears as a prefix on the name
                // instead.
                if (settings.isNumbered(mode))
                    txt1 = trackNoTxt + ". " + temp.getName();

                holder.titleView.setText(txt1);
                holder.subtitleView.setText(txt2);
                holder.detailView.setText(txt3);
                holder.numberView.setText(trackNoTxt);

                holder.numberView.setVisibility(View.GONE);

                holder.circleImage.setVisibility(View.VISIBLE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);

                holder.titleView.setSingleLine(!settings.multiline4);
                holder.titleView.setMaxLines(settings.multiline4 ? 2 : 1);
                holder.subtitleView.setVisibility((!settings.multiline4 && settings.lineCount4 >= 2) ? View.VISIBLE : View.GONE);

                holder.menuButton.setVisibility(View.GONE);
            } else {
                // Modes other than 1 to 4 only set text; the prefix is added for mode 5 alone.
                if (mode == 5 && settings.isNumbered(mode))
                    txt1 = trackNoTxt + ". " + temp.getName();

                holder.titleView.setText(txt1);
                holder.subtitleView.setText(txt2);
                holder.detailView.setText(txt3);
                holder.numberView.setText(trackNoTxt);
            }

            // Runs for every mode, after the text and visibility settings.
            holder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);

        }
        catch (Exception e){
        }

        try {
            // Mark genres chosen in multi-select mode
            if (context instanceof ActivityMultiSelectGenres) {
                // Selection is looked up by genre name, not id; selected rows get a drawable
                // background in mode 4 and a color in other modes.
                holder.selector.setBackgroundResource(((ActivityMultiSelectGenres) context).isGenreSelected(((SessionStats) items.get(position)).getName()) ? (mode == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);

                // The check box follows the same selection lookup, so it is shown exactly when the
                // selected background is used.
                holder.checkBox.setVisibility(((ActivityMultiSelectGenres) context).isGenreSelected(((SessionStats) items.get(position)).getName()) ? View.VISIBLE : View.GONE);
            }
        }
        catch(Exception e){
        }

        return view;
    }
}
