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

import androidx.core.content.ContextCompat;
import app.model.DisplaySettings;
import app.model.SessionStats;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;

public class GenreListAdapter extends BaseAdapter
{
   Context context;
   LayoutInflater inflater;
   /**
    * Elements are cast to SessionStats; getCount alone guards against a null list.
    */
   ArrayList items;
   /**
    * Values 1 to 4 select the genre layouts; any other value inflates the mode-2 layout without
    * any per-mode visibility branch.
    */
   int displayMode;
   DisplaySettings settings;
   boolean showExtraSpacing;

   public GenreListAdapter(Context context, ArrayList items, int displayMode, DisplaySettings settings, boolean showExtraSpacing)
   {
      this.items=items;
      this.context=context;
      this.displayMode=displayMode;
      this.settings=settings;
      this.showExtraSpacing=showExtraSpacing;
      inflater=LayoutInflater.from(context);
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
      // Always null; row data is read from items directly.
      return null;
   }

   @Override
   public long getItemId(int position)
   {
      // Positions outside the list give -1 instead of throwing.
      if(position>=0 && position<items.size())
         return ((SessionStats) items.get(position)).getId();
      else
         return -1;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      SongViewHolder mHolder = null;

      // Views are looked up and the holder is created only on first inflation; recycled rows reuse
      // the stored holder.
      if (convertView == null)
      {
         if(displayMode==1)
            convertView = inflater.inflate(R.layout.list_item_genre_1,null);
         else if (displayMode == 2)
            convertView = inflater.inflate(R.layout.list_item_genre_2,null);
         else if (displayMode == 3)
            convertView = inflater.inflate(R.layout.list_item_genre_3,null);
         else if (displayMode == 4)
            convertView = inflater.inflate(R.layout.list_item_genre_4,null);
         else
            convertView = inflater.inflate(R.layout.list_item_genre_2,null);
         mHolder = new SongViewHolder();
         mHolder.title=(TextView) convertView.findViewById(R.id.txt1);
         mHolder.subtitle=(TextView) convertView.findViewById(R.id.txt2);
         mHolder.detail=(TextView) convertView.findViewById(R.id.txt3);
         mHolder.text4=(TextView) convertView.findViewById(R.id.txt4);
         mHolder.number=(TextView) convertView.findViewById(R.id.txt5);
         mHolder.root=(FrameLayout) convertView.findViewById(R.id.root);
         mHolder.circleImage=(ImageView) convertView.findViewById(R.id.circle_img1);
         mHolder.menuButton=(ImageView) convertView.findViewById(R.id.menu_button);
         mHolder.extraSpacingRight=(LinearLayout) convertView.findViewById(R.id.extra_spacing_right);
         // The holder is tagged onto both image views so a handler attached to either can find the
         // row's holder.
         mHolder.circleImage.setTag(mHolder);
         mHolder.menuButton.setTag(mHolder);
         convertView.setTag(mHolder);
      }
      else
      {
         mHolder = (SongViewHolder) convertView.getTag();
      }

      final SessionStats item = (SessionStats) items.get(position);

      // Any exception during binding is swallowed, and the row keeps what was set before it
      // failed.
      try
      {
         // Id and name are stored on the holder, unlike folder rows, which store a path.
         mHolder.id = item.getId();
         mHolder.name = item.getName();

         String u="";
         String s="";
         // Exactly one track uses the singular string; other counts, including 0, are formatted
         // into the plural template, e.g. 5 gives this_many_tracks filled with 5.
         if(item.getItemCount()==1)
            s=context.getString(R.string.one_track);
         else
            s=String.format(Locale.getDefault(),context.getString(R.string.this_many_tracks), item.getItemCount());
         if(item.getUniqueCount()==1)
            u=context.getString(R.string.one_album);
         else
            u=String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), item.getUniqueCount());

         String txt1 = item.getName();

         String txt2 = "";
         // Any unrecognised line-2 setting shows the counts; "tracks_albums_duration" appends the
         // duration after a second bullet.
         if (settings.getLine2Field(displayMode).equals("tracks_albums"))
            txt2 = s + " \u2022 " + u;
         else if (settings.getLine2Field(displayMode).equals("tracks_albums_duration"))
            txt2 = s + " \u2022 " + u + " \u2022 " + item.getFormattedDuration();
         else if (settings.getLine2Field(displayMode).equals("duration"))
            txt2 = item.getFormattedDuration();
         else
            txt2 = s + " \u2022 " + u;

         String txt3 = "";
         if (settings.getLine3Field(displayMode).equals("duration"))
            txt3 = item.getFormattedDuration();
         else if (settings.getLine3Field(displayMode).equals("tracks_albums"))
            txt3 = s + " \u2022 " + u;
         else if (settings.getLine3Field(displayMode).equals("tracks_albums_duration"))
            txt3 = s + " \u2022 " + u + " \u2022 " + item.getFormattedDuration();
         else
            txt3 = item.getFormattedDuration();

         // One-based row number, e.g. position 4 gives "5".
         String num = String.valueOf(position + 1);

         // In modes 4 and 5, numbering adds the number before the name, e.g. "5. " plus the name.
         if (displayMode == 4 || displayMode == 5)
         {
            if (settings.isNumbered(displayMode))
               txt1 = num + ". " + txt1;
         }

         mHolder.title.setText(txt1);
         mHolder.subtitle.setText(txt2);
         mHolder.detail.setText(txt3);
         mHolder.number.setText(num);
         // Every branch rewrites the properties it controls because recycled rows may hold another
         // item's state; mode 1 hides the art and forces a single-line title.
         if (displayMode == 1)
         {
            mHolder.number.setVisibility(settings.showNumber1 ? View.VISIBLE : View.GONE);

            mHolder.circleImage.setVisibility(View.GONE);

            mHolder.circleImage.setClickable(false);
            mHolder.circleImage.setForeground(null);

            mHolder.title.setSingleLine(true);
            mHolder.title.setMaxLines(1);
         }
         else if (displayMode == 2)
         {
            mHolder.number.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);

            mHolder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);

            // Clickable art gets a pressed-state foreground; otherwise the foreground is cleared.
            mHolder.circleImage.setClickable(settings.artClickable2);
            mHolder.circleImage.setForeground(settings.artClickable2 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk17) : null);

            mHolder.title.setSingleLine(!settings.multiline2);
            mHolder.title.setMaxLines(settings.multiline2 ? 2 : 1);

            mHolder.subtitle.setVisibility(settings.lineCount2 >= 2 ? View.VISIBLE : View.GONE);
         }
         else if (displayMode == 3)
         {
            mHolder.number.setVisibility(settings.showNumber3 ? View.VISIBLE : View.GONE);

            mHolder.circleImage.setVisibility(settings.showArt3 ? View.VISIBLE : View.GONE);

            mHolder.circleImage.setClickable(settings.artClickable3);
            mHolder.circleImage.setForeground(settings.artClickable3 ? ContextCompat.getDrawable(context, R.drawable.z_view_bk16) : null);

            mHolder.title.setSingleLine(!settings.multiline3);
            mHolder.title.setMaxLines(settings.multiline3 ? 2 : 1);

            // Two or more lines show the subtitle, three show the detail line.
            mHolder.subtitle.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);

            mHolder.detail.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
         }
         else if (displayMode == 4)
         {
            // Mode 4 always shows art and never shows the number view.
            mHolder.number.setVisibility(View.GONE);
            mHolder.circleImage.setVisibility(View.VISIBLE);
            mHolder.circleImage.setClickable(false);
            mHolder.circleImage.setForeground(null);
            mHolder.title.setSingleLine(!settings.multiline4);
            mHolder.title.setMaxLines(settings.multiline4 ? 2 : 1);
            // A two-line title hides the subtitle, whatever lineCount4 says.
            mHolder.subtitle.setVisibility(settings.multiline4 ? View.GONE : (settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE));
         }

         // Applied after the mode branch, so it holds for every mode.
         mHolder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);

      }
      catch (Exception e)
      {
      }

      return convertView;
   }
}
