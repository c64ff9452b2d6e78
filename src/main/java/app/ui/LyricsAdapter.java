/*
 * Shows lyric entries from a list of LyricLine objects, one row per entry, each with a labelled
 * title, a labelled artist and the lyric text. getView inflates list_item_lyrics only for new rows
 * and keeps its three TextViews in a SongTextViewHolder tag. On each bind it copies the entry's
 * metadata into the holder and sets the texts.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.LyricLine;
import app.model.SongTextViewHolder;

import java.util.ArrayList;

import power.amp.musicplayer.pi.audioplayer.R;

public class LyricsAdapter extends BaseAdapter{

    //instance variables
    Context context;
    /**
     * Must hold only LyricLine objects; a null list counts as empty in getCount.
     */
    ArrayList items;
    LayoutInflater inflater;

    public LyricsAdapter(Context context,ArrayList items) {
        this.items=items;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if(items==null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        if(position<0 || position>=items.size())
            return -1;
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View lineView;
        SongTextViewHolder songTextHolder = null;
        //map to lyrics layout
        if (convertView == null) {

            // A recycled row's tag must be the SongTextViewHolder set here.
            lineView = inflater.inflate(R.layout.list_item_lyrics, null);

            //get text views
            songTextHolder = new SongTextViewHolder();
            songTextHolder.titleView = (TextView) lineView.findViewById(R.id.txt1);
            songTextHolder.artistView = (TextView) lineView.findViewById(R.id.txt2);
            songTextHolder.lyricsView = (TextView) lineView.findViewById(R.id.txt3);

            lineView.setTag(songTextHolder);
        }
        else {
            //recycle old view
            lineView=convertView;
            songTextHolder=(SongTextViewHolder)convertView.getTag();
        }

        //get lyrics entry using position
        LyricLine currLyricLine= (LyricLine)items.get(position);

        try {
            //get title and artist strings
            songTextHolder.title = currLyricLine.getTitle();
            songTextHolder.artist = currLyricLine.getArtist();
            songTextHolder.album = currLyricLine.getAlbum();
            songTextHolder.duration = currLyricLine.getDuration();

            // Labels come from string resources, e.g. a title "Intro" shows as the title label, "
            // : ", then "Intro".
            songTextHolder.titleView.setText(context.getString(R.string.title) + " : " + currLyricLine.getTitle());
            songTextHolder.artistView.setText(context.getString(R.string.artist)+" : " + currLyricLine.getArtist());
            songTextHolder.lyricsView.setText(currLyricLine.getText());
        }
        catch(Exception ignored){
        }
        return lineView;
    }
}
