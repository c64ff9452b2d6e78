/*
 * Shows folder options as rows with a checkbox, for a folder chooser. Each row displays an
 * Option's label and key, keeps the key in the holder's path, and sets its checkbox from the
 * adapter's context, which is cast to ActivityChooseFolders.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Option;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivityChooseFolders;

public class FolderChooserAdapter extends BaseAdapter {

    ArrayList items;
    Context context;
    LayoutInflater inflater;

    public FolderChooserAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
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

    @Override
    public long getItemId(int i) {
        if (i >= 0 && i < items.size()) {
            // The position itself serves as the id; positions outside 0..size-1 give -1.
            return i;}
        else  {return -1;}
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View currentView;
        SongViewHolder holder;
        if (view == null) {

                // Only one layout exists, so a recycled view always has the two text views cached
                // in its tag.
                currentView = inflater.inflate(R.layout.list_item_choose_folder, null);

            holder = new SongViewHolder();
            holder.titleView = (TextView) currentView.findViewById(R.id.txt1);
            holder.subtitleView = (TextView) currentView.findViewById(R.id.txt2);
            currentView.setTag(holder);
        } else {
            currentView = view;
            holder = (SongViewHolder) currentView.getTag();
        }


        Option option = (Option) items.get(i);

        try {

            holder.titleView.setText(option.getLabel());
            holder.subtitleView.setText(option.getKey());
            // After the key is stored in path, the checkbox is set to the opposite of
            // isFolderChecked for that key, so a key the activity reports as checked shows
            // unticked. If any step throws, the catch ends the bind there.
            holder.path=option.getKey();
            ((CheckBox) currentView.findViewById(R.id.checkbox)).setChecked(!((ActivityChooseFolders) context).isFolderChecked(option.getKey()));
        } catch (Exception e) {
        }

        return currentView;
    }

}
