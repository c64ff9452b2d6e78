/*
 * Binds LabeledSession folder entries to rows in a multi-select screen, using the folder row
 * layouts and the same per-mode text and line-limit rules as the plain folder list. getView
 * recycles rows through a SongViewHolder kept as the row's tag, which here also holds a selector
 * background and a check mark image. The first try block fills text and mode-specific visibility;
 * in modes 1 to 4 it keeps art non-clickable and hides the menu button. A second, separate try
 * block marks selection: it asks the hosting ActivityMultiSelectFolders, when the context is one,
 * whether the folder's path is selected. It then sets the row background and check mark from that
 * answer, even if the first block failed.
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

import app.model.DisplaySettings;
import app.model.LabeledSession;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityMultiSelectFolders;

public class MultiSelectFolderAdapter extends BaseAdapter
{
    Context context;
    LayoutInflater inflater;
    /**
     * Elements are cast to LabeledSession; only getCount treats null as an empty list.
     */
    ArrayList items;
    /**
     * Values 1 to 4 pick the folder layouts; any other value inflates the mode-2 layout and skips
     * the per-mode branches.
     */
    int displayMode;
    DisplaySettings settings;
    boolean showExtraSpacing;

    public MultiSelectFolderAdapter(Context context, ArrayList items, int displayMode, DisplaySettings settings, boolean showExtraSpacing)
    {
        this.items=items;
        this.context=context;
        this.displayMode=displayMode;
        this.settings=settings;
        this.showExtraSpacing=showExtraSpacing;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        if(items==null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Always null; row data is read from items.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // A position outside the list returns -1 instead of throwing.
        if(position>=0 && position<items.size())
            return ((LabeledSession) items.get(position)).getId();
        else
            return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SongViewHolder mHolder = null;

        // Child views are looked up once, when the row is first inflated, and cached in the
        // holder.
        if (convertView == null)
        {
            if(displayMode==1)
                convertView = inflater.inflate(R.layout.list_item_folder_1,null);
            else if (displayMode == 2)
                convertView = inflater.inflate(R.layout.list_item_folder_2,null);
            else if (displayMode == 3)
                convertView = inflater.inflate(R.layout.list_item_folder_3,null);
            else if (displayMode == 4)
                convertView = inflater.inflate(R.layout.list_item_folder_4,null);
            else
                convertView = inflater.inflate(R.layout.list_item_folder_2,null);

            mHolder = new SongViewHolder();
            mHolder.title = (TextView) convertView.findViewById(R.id.txt1);
            mHolder.subtitle = (TextView) convertView.findViewById(R.id.txt2);
            mHolder.detail = (TextView) convertView.findViewById(R.id.txt3);
            mHolder.text4 = (TextView)convertView.findViewById(R.id.txt4);
            mHolder.number = (TextView)convertView.findViewById(R.id.txt5);
            mHolder.circleImage = (ImageView) convertView.findViewById(R.id.circle_img1);
            mHolder.root = (FrameLayout) convertView.findViewById(R.id.root);
            // The selector and check box are looked up only by this adapter; the selection block
            // later in getView depends on both.
            mHolder.selector = (LinearLayout) convertView.findViewById(R.id.selector);
            mHolder.menuButton = (ImageView) convertView.findViewById(R.id.menu_button);
            mHolder.extraSpacingRight=(LinearLayout) convertView.findViewById(R.id.extra_spacing_right);
            mHolder.checkBox=(ImageView) convertView.findViewById(R.id.check_box_img);

            // The holder is tagged onto the art and menu views so a handler set on either can
            // reach the row's holder.
            mHolder.circleImage.setTag(mHolder);
            mHolder.menuButton.setTag(mHolder);
            convertView.setTag(mHolder);
        }
        else
        {
            // A recycled row still carries the holder stored when it was inflated.
            mHolder = (SongViewHolder) convertView.getTag();
        }

        final LabeledSession item = (LabeledSession) items.get(position);

        // Failures while filling text and visibility are swallowed; the selection block below
        // still runs.
        try
        {
            // The path is stored on the holder and is also the key used later to look up
            // selection.
            mHolder.path = item.getTag();

            String u = "";
            String s = "";
            // One item uses the singular string; other counts are formatted with the default
            // locale, e.g. 7 gives this_many_tracks filled with 7.
            if (item.getItemCount() == 1)
                s = context.getString(R.string.one_track);
            else
                s = String.format(Locale.getDefault(), context.getString(R.string.this_many_tracks), item.getItemCount());
            if (item.getUniqueCount() == 1)
                u = context.getString(R.string.one_album);
            else
                u = String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), item.getUniqueCount());

            String txt1 = "";
            if (settings.getLine1Field(displayMode).equals("name"))
                txt1 = item.getName();
            else if (settings.getLine1Field(displayMode).equals("path"))
                txt1 = item.getTag();
            else
                txt1 = item.getName();

            String txt2 = "";
            // Unrecognised line-2 settings fall back to the path; count options join parts with a
            // bullet separator.
            if (settings.getLine2Field(displayMode).equals("path"))
                txt2 = item.getTag();
            else if (settings.getLine2Field(displayMode).equals("tracks_albums"))
                txt2 = s + " \u2022 " + u;
            else if (settings.getLine2Field(displayMode).equals("tracks_albums_duration"))
                txt2 = s + " \u2022 " + u + " \u2022 " + item.getFormattedDuration();
            else if (settings.getLine2Field(displayMode).equals("duration"))
                txt2 = item.getFormattedDuration();
            else
                txt2 = item.getTag();

            String txt3 = "";
            if (settings.getLine3Field(displayMode).equals("tracks_albums"))
                txt3 = s + " \u2022 " + u;
            else if (settings.getLine3Field(displayMode).equals("tracks_albums_duration"))
                txt3 = s + " \u2022 " + u + " \u2022 " + item.getFormattedDuration();
            else if (settings.getLine3Field(displayMode).equals("duration"))
                txt3 = item.getFormattedDuration();
            else
                txt3 = s + " \u2022 " + u;

            // One-based number, e.g. position 0 gives "1".
            String num = String.valueOf(position + 1);

            // With numbering on in mode 4 or 5, the title becomes, e.g., "1. " plus the title
            // text.
            if (displayMode == 4 || displayMode == 5)
            {
                if (settings.isNumbered(displayMode))
                    txt1 = num + ". " + txt1;
            }

            mHolder.title.setText(txt1);
            mHolder.subtitle.setText(txt2);
            mHolder.detail.setText(txt3);
            mHolder.number.setText(num);
            // Each branch resets what it uses because recycled rows may carry another item's
            // state; mode 1 hides art and the menu button and keeps the title to one line.
            if (displayMode == 1)
            {
                mHolder.number.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);

                mHolder.circleImage.setVisibility(View.GONE);

                mHolder.circleImage.setClickable(false);
                mHolder.circleImage.setForeground(null);

                mHolder.title.setSingleLine(true);
                mHolder.title.setMaxLines(1);

                mHolder.menuButton.setVisibility(View.GONE);
            }
            else if (displayMode == 2)
            {
                mHolder.number.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);

                mHolder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);

                // Art is never clickable in this adapter, even when showArt2 shows it, so taps on
                // the art go to the row.
                mHolder.circleImage.setClickable(false);
                mHolder.circleImage.setForeground(null);

                mHolder.title.setSingleLine(!settings.multiline2);
                mHolder.title.setMaxLines(settings.multiline2 ? 2 : 1);

                mHolder.subtitle.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);

                mHolder.menuButton.setVisibility(View.GONE);
            }
            else if (displayMode == 3)
            {
                mHolder.number.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);

                mHolder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);

                mHolder.circleImage.setClickable(false);
                mHolder.circleImage.setForeground(null);

                mHolder.title.setSingleLine(!settings.multiline3);
                mHolder.title.setMaxLines(settings.multiline3 ? 2 : 1);

                // Subtitle needs two or more configured lines and detail needs three.
                mHolder.subtitle.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);

                mHolder.detail.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);

                mHolder.menuButton.setVisibility(View.GONE);
            }
            else if (displayMode == 4)
            {
                // Mode 4 always shows art and hides the number view and menu button.
                mHolder.number.setVisibility(View.GONE);
                mHolder.circleImage.setVisibility(View.VISIBLE);
                mHolder.circleImage.setClickable(false);
                mHolder.circleImage.setForeground(null);
                mHolder.title.setSingleLine(!settings.multiline4);
                mHolder.title.setMaxLines(settings.multiline4 ? 2 : 1);
                // A two-line title hides the subtitle, whatever lineCount4 says.
                mHolder.subtitle.setVisibility(settings.multiline4 ? View.GONE : (settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE));
                mHolder.menuButton.setVisibility(View.GONE);
            }

            // Set for every mode, including values outside 1 to 4.
            mHolder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);
        }
        catch (Exception e)
        {
        }

        // This block is separate so a binding failure above does not stop selection marking; any
        // error here is also swallowed.
        try
        {
            // Selection state is read only when the context is the multi-select activity; under
            // any other context the selector and check mark keep their previous or inflated state.
            if (context instanceof ActivityMultiSelectFolders)
            {
                // A selected row gets z_view_bk14 in mode 4 and the multiSelectedColor colour in
                // other modes; an unselected row gets multiUnselectedColor.
                mHolder.selector.setBackgroundResource(((ActivityMultiSelectFolders) context).isFolderSelected(item.getTag())
                        ? (displayMode == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor)
                        : R.color.multiUnselectedColor);
                // The check mark follows the same selection lookup, which is made a second time
                // with the same path.
                mHolder.checkBox.setVisibility(((ActivityMultiSelectFolders) context).isFolderSelected(item.getTag()) ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) { }

        // The same view is returned whether it was inflated or recycled.
        return convertView;
    }
}
