/*
 * Binds a list of LabeledSession folder entries to rows of an Android list. It picks one of four
 * row layouts by displayMode and fills up to three text lines from the per-mode field choices in
 * DisplaySettings. getView inflates a row only when the list offers no recycled view, and stores
 * the row's child views in a SongViewHolder kept as the row's tag. On every call it rewrites text,
 * visibility, line limits and art clickability, so a recycled row keeps nothing from its previous
 * item. The list, mode, settings and spacing flag are set once in the constructor and shared by
 * every call.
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

import androidx.core.content.ContextCompat;
import app.model.DisplaySettings;
import app.model.LabeledSession;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;

public class FolderListAdapter extends BaseAdapter
{
   Context context;
   LayoutInflater inflater;
   /**
    * Raw list whose elements are cast to LabeledSession in getItemId and getView; only getCount
    * treats a null list as empty.
    */
   ArrayList items;
   /**
    * Values 1 to 4 pick the matching layout and binding branch; any other value inflates the
    * mode-2 layout but gets none of the per-mode visibility branches.
    */
   int displayMode;
   DisplaySettings settings;
   boolean showExtraSpacing;

   public FolderListAdapter(Context context, ArrayList items, int displayMode, DisplaySettings settings, boolean showExtraSpacing)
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
      // A null list reports zero rows, so the list view has no position to ask getView for.
      if(items==null)
         return 0;
      return items.size();
   }

   @Override
   public Object getItem(int position)
   {
      // Always null, so callers must reach row data through items or getItemId instead of the
      // adapter's item lookup.
      return null;
   }

   @Override
   public long getItemId(int position)
   {
      // A position outside the list gives -1 instead of throwing; otherwise the id comes from the
      // LabeledSession at that index.
      if(position>=0 && position<items.size())
         return ((LabeledSession) items.get(position)).getId();
      else
         return -1;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      SongViewHolder mHolder = null;

      // The holder is built only here, once per inflated row; inflating with a null root means the
      // inflater applies no parent layout params to the row.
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
         mHolder.title=(TextView) convertView.findViewById(R.id.txt1);
         mHolder.subtitle=(TextView) convertView.findViewById(R.id.txt2);
         mHolder.detail=(TextView) convertView.findViewById(R.id.txt3);
         mHolder.text4=(TextView) convertView.findViewById(R.id.txt4);
         mHolder.number=(TextView) convertView.findViewById(R.id.txt5);
         mHolder.root=(FrameLayout) convertView.findViewById(R.id.root);
         mHolder.circleImage=(ImageView) convertView.findViewById(R.id.circle_img1);
         mHolder.menuButton=(ImageView) convertView.findViewById(R.id.menu_button);
         mHolder.extraSpacingRight=(LinearLayout) convertView.findViewById(R.id.extra_spacing_right);
         // Both image views carry the holder as their tag, so a click handler set on either can
         // reach the row's holder through getTag().
         mHolder.circleImage.setTag(mHolder);
         mHolder.menuButton.setTag(mHolder);
         convertView.setTag(mHolder);
      }
      else
      {
         // A recycled row still carries the holder that was stored when it was first inflated.
         mHolder = (SongViewHolder) convertView.getTag();
      }

      final LabeledSession item = (LabeledSession) items.get(position);

      // Any exception while binding is swallowed, and the row keeps whatever was set before the
      // failure, which may include values from a recycled item.
      try
      {
         // The folder path is kept on the holder so code that reaches the holder through a tagged
         // view knows which folder the row shows.
         mHolder.path = item.getTag();

         String u="";
         String s="";
         // A count of exactly one uses a fixed string; any other count is formatted into the
         // plural template with the default locale, e.g. 12 gives this_many_tracks filled with 12.
         if(item.getItemCount()==1)
            s=context.getString(R.string.one_track);
         else
            s=String.format(Locale.getDefault(),context.getString(R.string.this_many_tracks), item.getItemCount());
         if(item.getUniqueCount()==1)
            u=context.getString(R.string.one_album);
         else
            u=String.format(Locale.getDefault(), context.getString(R.string.this_many_albums), item.getUniqueCount());

         String txt1 = "";
         if (settings.getLine1Field(displayMode).equals("name"))
            txt1 = item.getName();
         else if (settings.getLine1Field(displayMode).equals("path"))
            txt1 = item.getTag();
         else
            txt1 = item.getName();

         String txt2 = "";
         // Counts are joined with a bullet separator, e.g. 12 tracks, a bullet, then 3 albums; an
         // unrecognised setting shows the path.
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

         // One-based row number, e.g. position 0 gives "1".
         String num = String.valueOf(position + 1);

         // In modes 4 and 5 the number can go in front of the title, e.g. "1. " plus the title
         // text; mode 4 hides the separate number view.
         if (displayMode == 4 || displayMode == 5)
         {
            if (settings.isNumbered(displayMode))
               txt1 = num + ". " + txt1;
         }

         mHolder.title.setText(txt1);
         mHolder.subtitle.setText(txt2);
         mHolder.detail.setText(txt3);
         mHolder.number.setText(num);
         // Each branch resets every property it uses because a recycled row may have been bound
         // under another item; mode 1 never shows art and keeps a single-line title.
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
            // Mode 2 reads only its own settings: art visibility and clickability are separate,
            // and the pressed-state foreground is set only while the art is clickable.
            mHolder.number.setVisibility(settings.showNumber2 ? View.VISIBLE : View.GONE);

            mHolder.circleImage.setVisibility(settings.showArt2 ? View.VISIBLE : View.GONE);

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

            // The subtitle needs at least two configured lines and the detail line needs three.
            mHolder.subtitle.setVisibility(settings.lineCount3 >= 2 ? View.VISIBLE : View.GONE);

            mHolder.detail.setVisibility(settings.lineCount3 >= 3 ? View.VISIBLE : View.GONE);
         }
         else if (displayMode == 4)
         {
            // Mode 4 always shows art and hides the number view, so a row number can appear only
            // through the title prefix.
            mHolder.number.setVisibility(View.GONE);
            mHolder.circleImage.setVisibility(View.VISIBLE);
            mHolder.circleImage.setClickable(false);
            mHolder.circleImage.setForeground(null);
            mHolder.title.setSingleLine(!settings.multiline4);
            mHolder.title.setMaxLines(settings.multiline4 ? 2 : 1);
            // A two-line title hides the subtitle, whatever lineCount4 says.
            mHolder.subtitle.setVisibility(settings.multiline4 ? View.GONE : (settings.lineCount4 >= 2 ? View.VISIBLE : View.GONE));
         }

         // Set for every mode, including values outside 1 to 4.
         mHolder.extraSpacingRight.setVisibility(showExtraSpacing ? View.VISIBLE : View.GONE);

      }
      catch (Exception e)
      {
      }

      return convertView;
   }
}
