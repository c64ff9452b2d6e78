/*
 * Binds year entries, held as Artist objects, to the rows of a multi-select year list. It uses one
 * of four row layouts picked by layoutStyle and keeps a SongViewHolder on each row's tag. getView
 * builds the year line plus two summary lines from track count, album count and duration, as named
 * by DisplaySettings, and sets visibility per style with the menu button always hidden. When the
 * host is ActivityMultiSelectYears, it shows each row's selected state by asking the activity
 * about that row's year.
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

import app.model.DisplaySettings;
import app.model.SongViewHolder;
import app.model.Artist;

import java.util.ArrayList;
import java.util.Locale;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityMultiSelectYears;

public class YearAdapter2 extends BaseAdapter {

	/**
	 * Raw list of Artist objects used as year summaries; a null list gives a count of zero.
	 */
	ArrayList items;
	LayoutInflater inflater;
	Context context;
	DisplaySettings settings;
	int layoutStyle;
	/**
	 * Shows or hides the extra right-hand spacing on every row.
	 */
	boolean showExtra;

	public YearAdapter2(Context context, ArrayList items, int layoutStyle, DisplaySettings settings, boolean showExtra) {
		this.items = items;
		this.context = context;
		this.layoutStyle = layoutStyle;
		this.settings = settings;
		this.showExtra = showExtra;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	/**
	 * Returns the entry's own id rather than the position; positions outside 0 to size-1 give -1.
	 */
	@Override
	public long getItemId(int i) {
		if (i < 0 || i >= items.size())
			return -1;
		else
			return ((Artist) items.get(i)).getId();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View row = view;
		SongViewHolder holder;

		// Inflation and holder setup happen only for a fresh row; this holder also keeps the
		// selector background and the check-box image that the selection step updates.
		if (row == null) {
			if (layoutStyle == 1) {
				row = inflater.inflate(R.layout.list_item_year_1, null);
			} else if (layoutStyle == 2) {
				row = inflater.inflate(R.layout.list_item_year_2, null);
			} else if (layoutStyle == 3) {
				row = inflater.inflate(R.layout.list_item_year_3, null);
			} else if (layoutStyle == 4) {
				row = inflater.inflate(R.layout.list_item_year_4, null);
			} else {
				row = inflater.inflate(R.layout.list_item_year_2, null);
			}
			holder = new SongViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.txt1);
			holder.artistView = (TextView) row.findViewById(R.id.txt2);
			holder.detailView = (TextView) row.findViewById(R.id.txt3);
			holder.extraView = (TextView) row.findViewById(R.id.txt4);
			holder.numberView = (TextView) row.findViewById(R.id.txt5);
			holder.circleImage = (ImageView) row.findViewById(R.id.circle_img1);
			holder.root = (FrameLayout) row.findViewById(R.id.root);
			holder.selector = (LinearLayout) row.findViewById(R.id.selector);
			holder.menuButton = (ImageView) row.findViewById(R.id.menu_button);
			holder.extraSpacingRight = (LinearLayout) row.findViewById(R.id.extra_spacing_right);
			holder.checkBox = (ImageView) row.findViewById(R.id.check_box_img);
			holder.circleImage.setTag(holder);
			holder.menuButton.setTag(holder);
			row.setTag(holder);
		} else {
			holder = (SongViewHolder) row.getTag();
		}

		Artist year = (Artist) items.get(i);

		try {
			// holder.year carries the year number that the selection lookup below also uses.
			holder.year = year.getYear();
			holder.sortKey = year.getId();
			String line1 = "";
			String line2 = "";
			String line3 = "";

			// A count of exactly 1 uses the singular string; any other count, 0 included, fills
			// the plural format with the number in the default locale, so 12 albums are formatted
			// with 12.
			String trackStr = year.getTrackCount() == 1 ? context.getString(R.string.one_track) : String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), year.getTrackCount());
			String albumStr = year.getAlbumCount() == 1 ? context.getString(R.string.one_album) : String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), year.getAlbumCount());

			// Year 0 is shown as the unknown string.
			line1 = year.getYear() != 0 ? year.getYearText() : context.getString(R.string.unknown);

			if (settings.getLine2Field(layoutStyle).equals("tracks_albums")) {
				line2 = trackStr + " • " + albumStr;
			} else if (settings.getLine2Field(layoutStyle).equals("tracks_albums_duration")) {
				line2 = trackStr + " • " + albumStr + " • " + year.getFormattedDuration();
			} else if (settings.getLine2Field(layoutStyle).equals("duration")) {
				line2 = year.getFormattedDuration();
			} else {
				line2 = trackStr + " • " + albumStr;
			}

			if (settings.getLine3Field(layoutStyle).equals("duration")) {
				line3 = year.getFormattedDuration();
			} else if (settings.getLine3Field(layoutStyle).equals("tracks_albums")) {
				line3 = trackStr + " • " + albumStr;
			} else if (settings.getLine3Field(layoutStyle).equals("tracks_albums_duration")) {
				line3 = trackStr + " • " + albumStr + " • " + year.getFormattedDuration();
			} else {
				line3 = year.getFormattedDuration();
			}

			// The number is the 1-based position, not a year: the third row shows 3, and in styles
			// 4 and 5 with numbering on its title becomes "3. " followed by the year text.
			String txt5 = String.valueOf(i + 1);
			if ((layoutStyle == 4 || layoutStyle == 5) && settings.isNumbered(layoutStyle)) {
				line1 = txt5 + ". " + line1;
			}

			holder.titleView.setText(line1);
			holder.artistView.setText(line2);
			holder.detailView.setText(line3);
			holder.numberView.setText(txt5);

			// Artwork is never clickable in any style here, and the menu button is hidden in each
			// of the four styles.
			if (layoutStyle == 1) {
				holder.numberView.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);
				holder.circleImage.setVisibility(View.GONE);
				holder.circleImage.setClickable(false);
				holder.circleImage.setForeground(null);
				holder.titleView.setSingleLine(true);
				holder.titleView.setMaxLines(1);
				holder.menuButton.setVisibility(View.GONE);
			} else if (layoutStyle == 2) {
				holder.numberView.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);
				holder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);
				holder.circleImage.setClickable(false);
				holder.circleImage.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline2);
				holder.titleView.setMaxLines(settings.multiline2 ? 2 : 1);
				holder.artistView.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
				holder.menuButton.setVisibility(View.GONE);
			} else if (layoutStyle == 3) {
				holder.numberView.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);
				holder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);
				holder.circleImage.setClickable(false);
				holder.circleImage.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline3);
				holder.titleView.setMaxLines(settings.multiline3 ? 2 : 1);
				holder.artistView.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);
				holder.detailView.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
				holder.menuButton.setVisibility(View.GONE);
			} else if (layoutStyle == 4) {
				holder.numberView.setVisibility(View.GONE);
				holder.circleImage.setVisibility(View.VISIBLE);
				holder.circleImage.setClickable(false);
				holder.circleImage.setForeground(null);
				holder.titleView.setSingleLine(!settings.multiline4);
				holder.titleView.setMaxLines(settings.multiline4 ? 2 : 1);
				holder.artistView.setVisibility(!settings.multiline4 && settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE);
				holder.menuButton.setVisibility(View.GONE);
			}

			holder.extraSpacingRight.setVisibility(showExtra ? View.VISIBLE : View.GONE);
		} catch (Exception ex) {
		}

		// Selection is looked up by year number, so entries that share a year show the same state.
		// A selected row gets a drawable background in style 4 or a colour in other styles, plus a
		// visible check box; an unselected row gets the unselected colour and a hidden check box.
		try {
			if (context instanceof ActivityMultiSelectYears) {
				holder.selector.setBackgroundResource(((ActivityMultiSelectYears) context).isYearSelected(year.getYear()) ? (layoutStyle == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor) : R.color.multiUnselectedColor);
				holder.checkBox.setVisibility(((ActivityMultiSelectYears) context).isYearSelected(year.getYear()) ? View.VISIBLE : View.GONE);
			}
		} catch (Exception ex) {
		}

		return row;
	}

}
