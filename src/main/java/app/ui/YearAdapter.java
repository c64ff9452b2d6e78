/*
 * Binds year groups to list rows, inflating one of four layouts by viewType and filling a title,
 * two info lines and a 1-based number from DisplaySettings for that type. Inflated rows are reused
 * through a SongViewHolder kept as the tag of the row, its image and its menu button. A year of 0
 * is shown as the "unknown" string, and in viewTypes 2 and 3 the settings can make the image
 * tappable.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import app.model.Artist;
import app.model.DisplaySettings;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Adapter for year rows. Each element of years is an Artist, whose getYear() is the year.
 */
public class YearAdapter extends BaseAdapter {

    ArrayList years;
    Context context;
    LayoutInflater inflater;
    /**
     * Values 1 to 4 pick their own layout and visibility rules; any other value inflates layout 2
     * and skips the per-type block, while 4 and 5 also allow the "n. " title prefix.
     */
    int viewType;
    DisplaySettings settings;
    boolean showExtraSpacing;

    public YearAdapter(Context context, ArrayList years, int viewType, DisplaySettings settings, boolean showExtraSpacing) {
        this.years = years;
        this.context = context;
        this.viewType = viewType;
        this.settings = settings;
        this.showExtraSpacing = showExtraSpacing;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        if (years == null) return 0;
        return years.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        if (position >= 0 && position < years.size()) {
            // The id comes from the Artist at that position, and out-of-range positions give -1.
            return ((Artist) years.get(position)).getId();
        } else return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        SongViewHolder holder;
        // Only a fresh row is inflated, so a recycled row keeps the layout it was first built
        // with.
        if (vi == null) {
            if (viewType == 1) vi = inflater.inflate(R.layout.list_item_year_1, null);
            else if (viewType == 2) vi = inflater.inflate(R.layout.list_item_year_2, null);
            else if (viewType == 3) vi = inflater.inflate(R.layout.list_item_year_3, null);
            else if (viewType == 4) vi = inflater.inflate(R.layout.list_item_year_4, null);
            else vi = inflater.inflate(R.layout.list_item_year_2, null);
            holder = new SongViewHolder();
            holder.text1 = vi.findViewById(R.id.txt1);
            holder.text2 = vi.findViewById(R.id.txt2);
            holder.text3 = vi.findViewById(R.id.txt3);
            holder.text4 = vi.findViewById(R.id.txt4);
            holder.text5 = vi.findViewById(R.id.txt5);
            holder.root = vi.findViewById(R.id.root);
            holder.circleImage = vi.findViewById(R.id.circle_img1);
            holder.menuButton = vi.findViewById(R.id.menu_button);
            holder.extraSpacingRight = vi.findViewById(R.id.extra_spacing_right);
            // The holder is also tagged on the image and menu button, so code given only one of
            // those views can reach the row's year and id.
            holder.circleImage.setTag(holder);
            holder.menuButton.setTag(holder);
            vi.setTag(holder);
        } else holder = (SongViewHolder) vi.getTag();

        // The cast is outside the try, so an element that is not an Artist throws out of getView.
        Artist year = (Artist) years.get(position);

        try {
            // The holder keeps the raw year number, while the title uses getYearText.
            holder.year = year.getYear();
            holder.id = year.getId();
            String info1;
            String info2;
            String name;
            // A count of exactly 1 uses the singular string; any other count, including 0, is
            // formatted into the plural pattern.
            if (year.getTrackCount() == 1)
                info1 = context.getString(R.string.one_track);
            else
                info1 = String.format(Locale.getDefault(),
                        context.getString(R.string.this_many_tracks),
                        year.getTrackCount());

            if (year.getAlbumCount() == 1)
                info2 = context.getString(R.string.one_album);
            else
                info2 = String.format(Locale.getDefault(),
                        context.getString(R.string.this_many_albums),
                        year.getAlbumCount());

            // A year of 0 is shown as the localised "unknown" text instead of the number.
            if (year.getYear() != 0)
                name = year.getYearText();
            else name = context.getString(R.string.unknown);

            String summary = "";
            String extra = "";

            // Only three line-2 keys are recognised here, and anything else, genre keys included,
            // falls back to tracks and albums.
            if(settings.getLine2Field(viewType).equals("tracks_albums"))
                summary = info1 + " • " + info2;
            else if(settings.getLine2Field(viewType).equals("tracks_albums_duration"))
                summary = info1 + " • " + info2 + " • " + year.getFormattedDuration();
            else if(settings.getLine2Field(viewType).equals("duration"))
                summary = year.getFormattedDuration();
            else summary = info1 + " • " + info2;

            // An unrecognised line-3 key falls back to the formatted duration.
            if(settings.getLine3Field(viewType).equals("duration"))
                extra = year.getFormattedDuration();
            else if(settings.getLine3Field(viewType).equals("tracks_albums"))
                extra = info1 + " • " + info2;
            else if(settings.getLine3Field(viewType).equals("tracks_albums_duration"))
                extra = info1 + " • " + info2 + " • " + year.getFormattedDuration();
            else extra = year.getFormattedDuration();

            // Position 0 gives "1"; for viewType 4 or 5 with numbering on, the title becomes "1.
            // 1999" or "1. " followed by the unknown text.
            String number = String.valueOf(position + 1);
            if((viewType == 4 || viewType == 5) && settings.isNumbered(viewType))
                name = number + ". " + name;

            holder.text1.setText(name);
            holder.text2.setText(summary);
            holder.text3.setText(extra);
            holder.text5.setText(number);

            // Type 1 hides the image and forces a one-line title; text2, text3 and the menu button
            // are left as inflated, since no type in this adapter changes the menu button.
            if(viewType == 1) {
                holder.text5.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(View.GONE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);
                holder.text1.setSingleLine(true);
                holder.text1.setMaxLines(1);
            }
            else if(viewType == 2) {
                holder.text5.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
                // In viewType 2 the cover is tappable only when artClickable2 is set. The foreground
                // drawable is added only then, so an untappable cover shows no touch overlay.
                holder.circleImage.setClickable(settings.artClickable2);
                holder.circleImage.setForeground(settings.artClickable2 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);
                holder.text1.setSingleLine(!settings.multiline2);
                holder.text1.setMaxLines(settings.multiline2 ? 2 : 1);
                holder.text2.setVisibility(settings.lineCount2 < 2 ? View.GONE : View.VISIBLE);
            }
            else if(viewType == 3) {
                holder.text5.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
                holder.circleImage.setClickable(settings.artClickable3);
                // Type 3 follows the same tappable-cover rule as type 2 but with its own overlay
                // drawable.
                holder.circleImage.setForeground(settings.artClickable3 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);
                holder.text1.setSingleLine(!settings.multiline3);
                holder.text1.setMaxLines(settings.multiline3 ? 2 : 1);
                // text2 needs lineCount3 of at least 2, and text3 needs at least 3.
                holder.text2.setVisibility(settings.lineCount3 < 2 ? View.GONE : View.VISIBLE);
                holder.text3.setVisibility(settings.lineCount3 < 3 ? View.GONE : View.VISIBLE);
            }
            else if(viewType == 4) {
                // Type 4 always shows the image but never makes it tappable.
                holder.text5.setVisibility(View.GONE);
                holder.circleImage.setVisibility(View.VISIBLE);
                holder.circleImage.setClickable(false);
                holder.circleImage.setForeground(null);
                holder.text1.setSingleLine(!settings.multiline4);
                holder.text1.setMaxLines(settings.multiline4 ? 2 : 1);
                // A wrapped title in viewType 4 hides text2 whatever lineCount4 says.
                holder.text2.setVisibility(settings.multiline4 || settings.lineCount4 < 2 ? View.GONE : View.VISIBLE);
            }
            // Applied for every viewType, including values outside 1 to 4.
            holder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);
        }
        catch(Exception ignored) {}

        return vi;
    }
}
