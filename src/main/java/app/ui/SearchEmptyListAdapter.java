/*
 * Shows disabled, list-high placeholder rows whose text is a fixed message rather than the item
 * contents. The message is "no match found" when the host is ActivitySearch and "this list is
 * empty" otherwise.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivitySearch;

public class SearchEmptyListAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	/**
	 * Only the size matters: it sets how many placeholder rows appear, and null gives none.
	 */
	ArrayList items;
	Context context;
	
    public SearchEmptyListAdapter (Context context, ArrayList listItems)
	{
        this.items = listItems;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount()
	{
		if (items == null)
		{
			return 0;
		}
        return items.size();
    }

    @Override
    public Object getItem(int position)
	{
        return null;
    }

    @Override
    public long getItemId(int position)
	{
		// There is no record behind a row, so the position is its id.
		return position;		
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		View layout = convertView;
        SongViewHolder holder;

        if (convertView == null) 
		{
            // The row's height comes from the parent at inflate time, so recycled rows keep that
            // height.
            layout = inflater.inflate(R.layout.list_item_empty, null);
            holder = new SongViewHolder();
            holder.titleView = (TextView) layout.findViewById(R.id.txt1);
            holder.rootLayout = (LinearLayout) layout.findViewById(R.id.root);    

			// The placeholder row fills the whole height of the list
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));

            layout.setTag(holder);
        } 
        else 
		{
            holder = (SongViewHolder)convertView.getTag();
        }

		// The message depends only on which activity hosts the adapter, never on the list items.
		if (context instanceof ActivitySearch)
		{
			holder.titleView.setText(context.getString(R.string.no_match_found));
		}
		else
		{
			holder.titleView.setText(context.getString(R.string.this_list_is_empty));
		}

        return layout;
    }    

    /**
     * Returning false for every position keeps the placeholder rows from responding to taps or
     * selection.
     */
    @Override
    public boolean isEnabled(int position)
    {
         return false;
    }
    
}
