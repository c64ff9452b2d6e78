/*
 * Shows the songs returned by getRecentlyAddedSongs, sorted newest first, on a single ViewPager
 * page that holds either a list or a grid, with a mini player bar below it. On resume the activity
 * binds PreferencesService, and that connection then starts and binds MainService; once
 * MainService connects, the activity registers as its listener and either loads the songs or shows
 * a loading dialog that a later listener callback dismisses. Almost every user action, such as
 * playback, queueing, playlists, deletion, the sleep timer, previews and opening other browse
 * screens, is a call on mainService. A 200 ms timer polls the service to refresh the play button,
 * the slider and the current-track text. Theme, locale, font and text-size settings read in
 * onCreate are read again on every resume, and any difference recreates the activity.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.slider.Slider;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.SongListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import androidx.appcompat.app.AlertDialog;

/**
 * Implements PlaylistListener so MainService can call back into this screen once
 * onServiceConnected has called addListener. onDestroy calls removeListener before unbinding. The
 * callbacks reload the list, finish the activity or refresh control visibility.
 */
public class ActivityRecentlyAdded extends BaseActivity implements PlaylistListener
{
    ViewPager viewPager;
    SongsPagerAdapter pagerAdapter;
    ListView listView;
    GridView gridView;
    /**
     * Raw list of Song objects in display order, rebuilt by each loadSongs call. Every handler
     * that reads it casts elements back to Song, and several check its size first so that empty
     * lists show a toast instead of acting.
     */
    ArrayList songs;
    /**
     * Song ids in the same order as songs, rebuilt together with it in loadSongs. This array is
     * what setPlaylistSource receives, so the playback order matches what the user sees on screen.
     */
    long[] songIds;
    /**
     * Ids waiting on the system delete confirmation. requestDeleteSong fills it, and
     * onActivityResult hands it to removeTracks and clears it once the user has approved the
     * request.
     */
    ArrayList pendingDeleteIds;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomLayout;
    HorizontalSeekBar simpleSeekBar;
    ImageView albumArtView;
    ImageView settingsButtonView;
    TextView songNameView;
    TextView artistNameView;
    TextView headerTextView;
    ImageView playPauseButton;
    Intent mainServiceIntent;
    Intent preferencesIntent;
    MainService mainService;
    PreferencesService preferencesService;
    LayoutInflater inflater;
    SharedPreferences settings;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or the unbind in
     * onDestroy. onResume checks it to decide whether to bind again or to restore the scroll
     * position, and exitButtonClicked checks it before calling closeApp.
     */
    boolean serviceBound=false;
    boolean preferencesBound=false;
    /**
     * Last playback state the progress timer saw. playPauseButtonClicked reads it to choose
     * between pause and resume, so a tap can act on a state up to one timer tick old.
     */
    boolean playing=false;
    /**
     * Id of the track whose title and art the bar shows. It starts at -2 so that the first timer
     * tick after binding refreshes the bar, unless the service itself reports -2. isCurrentSong
     * compares against it.
     */
    long lastSongId=-2;
    SongListAdapter songAdapter;
    SearchEmptyListAdapter placeholderAdapter;
    Timer progressTimer;
    Handler progressHandler;
    TimerTask progressTask;
    AlertDialog playlistDialog;
    AlertDialog songMenuDialog;
    AlertDialog menuDialog;
    /**
     * Each setting has a pair of fields: the live value read from SharedPreferences, and a last or
     * saved copy taken at creation. applySettings compares each pair on every resume and calls
     * recreate when any pair differs.
     */
    int theme=0;
    int lastTheme=0;
    int backgroundIndex=0;
    int lightThemeColor=0;
    int savedLightThemeColor=0;
    int darkThemeColor=0;
    int savedDarkThemeColor=0;
    /**
     * Scroll states captured by loadSongs just before it replaces the adapters and restored right
     * after, so that a reload keeps the position of both views.
     */
    Parcelable listScrollState=null;
    Parcelable gridScrollState=null;
    AlertDialog sleepTimerDialog;
    Timer sleepTimer;
    Handler sleepTimerHandler;
    TimerTask sleepTimerTask;
    /**
     * Holds whole minutes in the setup dialog, where progress times 5 gives the value.
     * showSleepTimerRunning also writes the remaining time in seconds into it. Neither path reads
     * the other's value.
     */
    int sleepMinutes=0;
    TextView sleepTimerText=null;
    AlertDialog loadingDialog;
    SeekBar previewSeekBar;
    ImageView previewPlayPause;
    Timer previewTimer;
    Handler previewHandler;
    TimerTask previewTask;
    /**
     * Set while the user drags the slider. The progress tick skips setValue during a drag so that
     * the thumb does not jump back under the user's finger.
     */
    boolean seeking=false;
    final int textSizeLimit=100;
    /**
     * Down and up coordinates of a touch on the bottom bar. The listener subtracts them on
     * ACTION_UP to classify the gesture as a swipe or a tap.
     */
    float touchDownX=0;
    float touchUpX=0;
    float touchDownY=0;
    float touchUpY=0;
    /**
     * Window backgrounds indexed by backgroundIndex, the value applyAutoTheme returns.
     * applyWindowColors indexes this array directly, so an index outside 0 to 2 throws, and the
     * catch there leaves the background unchanged.
     */
    int[] themeBackgrounds={R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int appTextSize;
    int lastTextSize;
    boolean amoledInDayNight;
    boolean savedAmoledInDayNight;
    float dayStartTime;
    float savedDayStartTime;
    float dayEndTime;
    float savedDayEndTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Settings are read and the theme, locale, font and text size are applied before
        // super.onCreate and setContentView. Whatever these calls set on the activity is then in
        // place when the layout is inflated. If any of them throws, the rest are skipped, but the
        // activity still builds its views.
        try
        {
            settings= getApplicationContext().getSharedPreferences("my_settings",MODE_PRIVATE);
            language= settings.getString("language","system");
            lastLanguage=language;
            appFont= settings.getInt("app_font",0);
            lastAppFont=appFont;
            appTextSize= settings.getInt("app_text_size",100);
            lastTextSize=appTextSize;
            theme= settings.getInt("theme",0);
            lastTheme=theme;
            lightThemeColor= settings.getInt("theme_color_light",0);
            savedLightThemeColor=lightThemeColor;
            darkThemeColor= settings.getInt("theme_color_dark",0);
            savedDarkThemeColor=darkThemeColor;
            dayStartTime=settings.getFloat("day_start_time",8);
            savedDayStartTime=dayStartTime;
            dayEndTime=settings.getFloat("day_end_time",20);
            savedDayEndTime=dayEndTime;
            amoledInDayNight= settings.getBoolean("use_amoled_in_day_night_mode",false);
            savedAmoledInDayNight=amoledInDayNight;
            // Returns the index used with themeBackgrounds. It is passed the day start and end
            // hours, 8 and 20 by default, together with both theme colours and the AMOLED flag.
            backgroundIndex=MediaUtils.applyAutoTheme(this,theme,dayStartTime,dayEndTime,lightThemeColor,darkThemeColor,amoledInDayNight);
            MediaUtils.setAppLocale(this,language);
            MediaUtils.applyFontStyle(this,appFont);
            MediaUtils.applyTextSizeStyle(this,appTextSize);
        }
        catch(Exception e1)
        {
            // Exception
        }
        // The content view must be set before any findViewById call below. Until then, every
        // lookup would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_added);
        rootLayout=findViewById(R.id.root);
        headerLayout=findViewById(R.id.header);
        bottomLayout=findViewById(R.id.bottom);
        lowBottomLayout= findViewById(R.id.low_bottom);
        simpleSeekBar=findViewById(R.id.simple_seek_bar);
        inflater=LayoutInflater.from(this);
        // The list and the grid are inflated with no parent. They are not part of the layout until
        // SongsPagerAdapter adds one of them to the ViewPager as its only page.
        listView=(ListView)inflater.inflate(R.layout.listview,null);
        gridView=(GridView)inflater.inflate(R.layout.gridview_small,null);
        viewPager=findViewById(R.id.viewpager);
        albumArtView=findViewById(R.id.album_art);
        songNameView=findViewById(R.id.song_name);
        artistNameView=findViewById(R.id.artist_name);
        headerTextView=findViewById(R.id.header_txt);
        playPauseButton=findViewById(R.id.play_pause);
        settingsButtonView=findViewById(R.id.settings_button);
        // A long press always returns true, so it never also counts as a normal click. The
        // mainService call throws while the service is unbound, and the catch then swallows it.
        settingsButtonView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    // The settings popup opens only when isSettingsButtonLongClickable is true. The long click
                    // is consumed either way.
                    if(mainService.isSettingsButtonLongClickable())
                    {
                        PopupMenu popupMenu=new PopupMenu(ActivityRecentlyAdded.this,v);
                        getMenuInflater().inflate(R.menu.menu_sub_settings,popupMenu.getMenu());
                        popupMenu.show();
                        // click listener
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                try
                                {
                                    if(item.getItemId()==R.id.general_ui)
                                    {
                                        settingsGeneralUIButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.themes)
                                    {
                                        settingsThemesButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.tabs_and_lists)
                                    {
                                        settingsTabsAndListsButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.playback_tab)
                                    {
                                        settingsPlaybackTabButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.library_and_database)
                                    {
                                        settingsLibraryAndDatabaseButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.audio_and_playback)
                                    {
                                        settingsAudioAndPlaybackButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.bluetooth_and_headphones)
                                    {
                                        settingsBluetoothAndHeadphonesButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.tags)
                                    {
                                        settingsTagsButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.album_arts)
                                    {
                                        settingsAlbumArtsButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.artist_images)
                                    {
                                        settingsArtistImagesButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.lyrics)
                                    {
                                        settingsLyricsButtonClicked(null);
                                    }
                                    else if(item.getItemId()==R.id.miscellaneous)
                                    {
                                        settingsMiscellaneousButtonClicked(null);
                                    }
                                }
                                catch(Exception e)
                                {
                                    // Exception
                                }
                                
                                return true;
                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    // Exception
                }
                return true;
            }
        });
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener()
        {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser)
            {
            
            }
        });
        // The slider value is not acted on while it changes. A seek happens only when the finger
        // lifts, and the seeking flag stops the progress tick from overwriting the value in the
        // meantime.
        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener()
        {
            @Override
            public void onStartTrackingTouch(Slider slider)
            {
                seeking=true;
            }
            
            @Override
            public void onStopTrackingTouch(Slider slider)
            {
                seeking=false;
                // The slider runs from 0 to 1000. For example, a value of 250 on a 120000 ms track
                // seeks to 0.25 × 120000 = 30000 ms.
                mainService.seek((int)((slider.getValue() / 1000.0f) * mainService.getTrackDuration()));
            }
        });
        // Classifies each touch by comparing the up and down points. Returning false means the
        // touch is not consumed here, so the layout's own touch handling still runs.
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        touchDownX=event.getX();
                        touchDownY=event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        touchUpX=event.getX();
                        touchUpY=event.getY();
                        float deltaX=touchUpX-touchDownX;
                        float deltaY=touchUpY-touchDownY;
                        // The axis with the larger movement decides the gesture. With dx = 150 and
                        // dy = 40, the horizontal branch runs and onSwipeRight fires.
                        if(Math.abs(deltaX) > Math.abs(deltaY))
                        {
                            // Horizontal movement beyond 100 px is a swipe and under 60 px is a
                            // tap. From 60 to 100 px nothing happens: dx = -80 triggers neither a
                            // swipe nor bottomClicked.
                            if(deltaX > 100)
                            {
                                onSwipeRight();
                            }
                            else if(deltaX < -100)
                            {
                                onSwipeLeft();
                            }
                            else
                            {
                                // tap, click when swipe is too short
                                if(Math.abs(deltaX) < 60)
                                {
                                    bottomClicked(null);
                                }
                            }
                        }
                        else if(Math.abs(deltaY) > Math.abs(deltaX))
                        {
                            // Downward movement is positive. Dragging from y = 300 to y = 150
                            // gives dy = -150, which runs onSwipeUp and opens the player.
                            if(deltaY > 100)
                            {
                                onSwipeDown();
                            }
                            else if(deltaY < -100)
                            {
                                onSwipeUp();
                            }
                            else
                            {
                                // tap, click when swipe is too short
                                if(Math.abs(deltaY) < 60)
                                {
                                    bottomClicked(null);
                                }
                            }
                        }
                        else
                        {
                            // tap, click
                            if(Math.abs(deltaY)==Math.abs(deltaX))
                            {
                                // Reached only when both movements have equal magnitude, which
                                // includes a finger lifted exactly where it landed (0, 0). That
                                // case always counts as a tap.
                                bottomClicked(null);
                            }
                        }
                        break;
                    }
                }
                
                return false;
            }
        });
        // Long presses on rows go to the multi-select screen. The same setup is repeated for the
        // grid below, because only one of the two views is on screen at a time.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(songs.size() > 0)
                {
                    // The current songs list is handed to the service before the multi-select
                    // screen opens. With an empty list, the guard skips both steps.
                    mainService.setMostPlayedQueue(songs);
                    showSongMultiSelect(((SongViewHolder)view.getTag()).songId);
                }
                
                return true;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(songs.size() > 0)
                {
                    mainService.setMostPlayedQueue(songs);
                    showSongMultiSelect(((SongViewHolder)view.getTag()).songId);
                }
                
                return true;
            }
        });
        
        // updates
        progressTimer=new Timer();
        // This Handler is created on the main thread in onCreate, so the runnables posted from the
        // Timer thread below run on the UI thread, where views may be touched.
        progressHandler=new Handler();
        // Each tick updates three things in separate try blocks, so a failure in one, for example
        // before the service is bound and mainService is null, does not stop the others.
        progressTask=new TimerTask()
        {
            
            @Override
            public void run()
            {
                
                progressHandler.post(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // current state
                            if(playing!= mainService.isPlaybackActive())
                            {
                                // Changes the icon only when the state flips, so a steady state
                                // costs one service query per tick instead of a resource reload.
                                playing= mainService.isPlaybackActive();
                                if(playing)
                                {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                }
                                else
                                {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            // Exception
                        }
                        try
                        {
                            // progress
                            if(!seeking)
                            {
                                // Scales the position to the slider's 0 to 1000 range. Position
                                // 30000 of 120000 gives 30000 × 1000 / 120000 = 250. A duration of
                                // 0 throws in the division, and the tick then leaves the slider
                                // unchanged.
                                long progress=((mainService.getPosition())*1000L) / mainService.getTrackDuration();
                                simpleSeekBar.setValue(progress);
                            }
                        }
                        catch(Exception e)
                        {
                            // Exception
                        }
                        try
                        {
                            // text
                            if(lastSongId!= mainService.getCurrentTrackId())
                            {
                                // The title, artist, album art and list refresh only happen when
                                // the track id changes. The list adapter is notified so that its
                                // rows are drawn again for the new current track.
                                lastSongId= mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        }
                        catch(Exception e)
                        {
                            // Exception
                        }
                    }
                });
                
            }
            
        };
        // The first tick runs after 100 ms and then every 200 ms, on the Timer's own thread, until
        // onDestroy cancels the timer.
        progressTimer.schedule(progressTask,100,200);
    }
    
    /**
     * Set up for the bind that preferencesServiceConnection starts. When the binder is connected,
     * the service reference is stored and the activity becomes a listener. Then either the songs
     * load or the loading dialog waits for a listener callback.
     */
    ServiceConnection mainServiceConnection=new ServiceConnection()
    {
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            
            serviceBound=false;
        }
        
        @Override
        public void onServiceConnected(ComponentName name,IBinder iBinder)
        {
            try
            {
                MainService.LocalBinder binder=(MainService.LocalBinder)iBinder;
                mainService=binder.getService();
                serviceBound=true;
                // Registering here, and not in onCreate, makes sure the service exists. onDestroy
                // removes the listener in the reverse order, before unbinding.
                mainService.addListener(ActivityRecentlyAdded.this);
            }
            catch(Exception e)
            {
                // Exception
            }
            // Runs outside the try above, so the bar and header visibility match the service
            // settings as soon as the binding completes.
            updateControlVisibility();
            // show the loading dialog while the library is loading
            if(mainService.isLoading())
            {
                // While the service is still loading the library, the song list is not built.
                // onRepeatChanged later reloads the songs and dismisses this dialog.
                showLoadingDialog();
            }
            else
            {
                // The list must exist before restoreScrollPosition can select a row in it, so the
                // order of these two calls matters.
                loadSongs();
                restoreScrollPosition();
            }
        }
    };
    
    /**
     * Bound first in onResume. Its connection then starts MainService, so preferencesService is
     * already set by the time loadSongs asks it for the display settings.
     */
    ServiceConnection preferencesServiceConnection=new ServiceConnection()
    {
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            
            preferencesBound=false;
        }
        
        @Override
        public void onServiceConnected(ComponentName name,IBinder iBinder)
        {
            try
            {
                PreferencesService.LocalBinder preferencesBinder=(PreferencesService.LocalBinder)iBinder;
                preferencesService=preferencesBinder.getService();
                preferencesBound=true;
            }
            catch(Exception e)
            {
                // Exception
            }
            try
            {
                // MainService is started as a foreground service before binding. This keeps it
                // running after this activity unbinds in onDestroy.
                mainServiceIntent=new Intent(getApplicationContext(),MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent,mainServiceConnection,BIND_AUTO_CREATE);
            }
            catch(Exception e)
            {
                // Exception
            }
        }
    };
    
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        try
        {
            // Result code 1236 comes back from the system delete dialog launched by
            // requestDeleteSong. Only RESULT_OK removes the pending ids from the service. A
            // refusal leaves them in place and nothing changes.
            if((requestCode==1236) && (resultCode==Activity.RESULT_OK))
            {
                // delete
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(),getString(R.string.deleted_successfully),Toast.LENGTH_SHORT);
            }
            else if((requestCode==1237) && (resultCode==Activity.RESULT_OK))
            {
                // delete
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                // For request code 1237 the deletion is handled the same way, but the activity
                // also closes before the confirmation toast is shown.
                finish();
                mainService.showToast(getApplicationContext(),getString(R.string.deleted_successfully),Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e)
        {
            // Exception
        }
    }
    
    /**
     * Rebuilds everything that depends on the song list: the sorted list, the id array, the
     * adapters and the pager. The current scroll positions are kept across the rebuild. Called on
     * connect, after the view type changes, and from onRepeatChanged.
     */
    public void loadSongs()
    {
        try
        {
            // Saves scroll state before the adapters are replaced. Without this, setting a new
            // adapter would reset both views to the top.
            listScrollState=listView.onSaveInstanceState();
            gridScrollState=gridView.onSaveInstanceState();
        }
        catch(Exception e)
        {
            // Exception
        }
        try
        {
            // A new list is created on each call, so an adapter built from an earlier list keeps
            // its old reference. The adapters are therefore rebuilt further down.
            songs=new ArrayList<>();
            // add songs
            songs.addAll(mainService.getRecentlyAddedSongs());
            // sort, by title
            Collections.sort(songs,new Comparator()
            {
                // Compares upper-cased titles, so "abc" and "ABC" tie and "apple" sorts before
                // "Banana". A null title throws, and the catch skips the rest of the sorting.
                public int compareTitles(Object o1,Object o2)
                {
                    return (((Song)o1).getTitle().toUpperCase()).compareTo(((Song)o2).getTitle().toUpperCase());
                }
                
                @Override
                public int compare(Object o1,Object o2)
                {
                    return compareTitles(o1,o2);
                }
            });
            // sort, after that, by date, newest first
            Collections.sort(songs,new Comparator()
            {
                // Collections.sort is stable, so this second pass orders by date added, newest
                // first, while songs added at the same time keep the title order from the first
                // pass. Dates 200 and 100 give 200 - 100 = 100, which places the song dated 200
                // first.
                public int compareDates(Object o1,Object o2)
                {
                    return (int)(((Song)o2).getDateAdded() - ((Song)o1).getDateAdded());
                }
                
                @Override
                public int compare(Object o1,Object o2)
                {
                    return compareDates(o1,o2);
                }
            });
        }
        catch(Exception e)
        {
        	// Exception
        }
        try
        {
            // Filled in the same order as songs, after both sorts, so that index i in songIds and
            // index i in songs refer to the same track.
            songIds=new long[songs.size()];
            for(int i=0;i < songs.size();i++)
            {
                songIds[i]=((Song)songs.get(i)).getId();
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
        try
        {
            // song list adapter
            songAdapter=new SongListAdapter(this,
            	songs,
                mainService.getRecentlyAddedListType(),
            	preferencesService.getRecentlyAddedSongsDisplaySettings(),
            	mainService.isReadEmbeddedAlbumArts(),
            	mainService.isJAudioTagger(),
            	mainService.isReadAlbumArtsFromFilePaths(),
                mainService.isHighlightPlayingTrackInLists(),
                mainService.isLoadAlbumArtsInLists(),
                mainService.isExtraSpacingInListMenu(),
                mainService.isShowLibraryAddedTime());
            // An empty song list gets a one-item placeholder adapter in both views in place of the
            // song adapter.
            placeholderAdapter=new SearchEmptyListAdapter(this,new ArrayList<>(Collections.singleton("")));
            listView.setAdapter((songs.size() > 0) ? songAdapter : placeholderAdapter);
            gridView.setAdapter((songs.size() > 0) ? songAdapter : placeholderAdapter);
        }
        catch(Exception e)
        {
        	// Exception
        }
        try
        {
            // Restores the states saved at the top of this method onto the views that now carry
            // the new adapters.
            listView.onRestoreInstanceState(listScrollState);
            gridView.onRestoreInstanceState(gridScrollState);
        }
        catch(Exception e)
        {
        	// Exception
        }
        // single page holding the songs list
        pagerAdapter=new SongsPagerAdapter(1,new String[]{getString(R.string.tracks)});
        // A new pager adapter is created on each call. Setting it makes the ViewPager call
        // instantiateItem again, so a change between grid and list view takes effect.
        viewPager.setAdapter(pagerAdapter);
    }
    
    /**
     * Reads the position extras from the current intent. onNewIntent replaces that intent when
     * this activity is brought back to the front. Called after the first load, on every resume
     * once bound, and from onRepeatChanged.
     */
    public void restoreScrollPosition()
    {
        try
        {
            // Both values must be present, and tmp1 not -1, before anything scrolls. The
            // extras are removed once read, so a later onResume does not jump back to the same
            // place. The grid restores only the position, while the list also restores the top
            // offset.
            int listPosition=getIntent().getIntExtra("tmp1",-1);
            int listTop=getIntent().getIntExtra("tmp2",-1);
            boolean hasOffset=getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            // remove
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            if((listPosition!=-1) && hasOffset)
            {
                if(mainService.getRecentlyAddedListType()==4)
                {
                    gridView.setSelection(listPosition);
                }
                else
                {
                    listView.setSelectionFromTop(listPosition,listTop);
                }
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Pager with one page per count. getPageView returns a view for position 0 only, so each
     * position above 0 would get a null page.
     */
    public class SongsPagerAdapter extends PagerAdapter
    {
        int pageCount;
        String[] pageTitles;
        
        public SongsPagerAdapter(int count,String[] titles)
        {
            this.pageCount=count;
            this.pageTitles=titles;
        }
        
        @Override
        public int getCount()
        {
            return pageCount;
        }
        
        @Override
        public Object instantiateItem(ViewGroup collection,int position)
        {
            // The shared list or grid view is added directly to the pager, and the same object is
            // returned as the page key that isViewFromObject compares against.
            View pageView=getPageView(position);
            ((ViewPager)collection).addView(pageView,0);
            return pageView;
        }
        
        @Override
        public void destroyItem(ViewGroup collection,int position,Object view)
        {
            ((ViewPager)collection).removeView((View)view);
        }
        
        @Override
        public boolean isViewFromObject(View view,Object object)
        {
            // The page key is the view itself, so the match is a plain identity check.
            return view==((View)object);
        }
        
        public View getPageView(int position)
        {
            View pageView=null;
            if(position==0)
            {
                // The grid is used only for list type 4 with at least one song. An empty list
                // falls back to the list view, because that view carries the placeholder adapter.
                if((mainService.getRecentlyAddedListType()==4) && (songs.size() > 0))
                {
                    pageView=gridView;
                }
                else
                {
                    pageView=listView;
                }
            }
            return pageView;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    /**
     * Paints the system bars and sets the window background from
     * themeBackgrounds[backgroundIndex]. applySettings calls it on every resume, before it checks
     * whether anything changed.
     */
    public void applyWindowColors(Activity activity)
    {
        try
        {
            Window window=activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[backgroundIndex]);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void shareSong(long songId)
    {
        try
        {
            Uri uri= ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,songId);
            Intent shareIntent=new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(Intent.createChooser(shareIntent,this.getResources().getString(R.string.share_track)));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void showSongDetails(long songId)
    {
        try
        {
            // Does nothing when the id is not found. Otherwise the dialog is filled from the
            // Song's tag fields, the file size on disk, and the first track of the file as
            // reported by MediaExtractor.
            Song song= mainService.findSongById(songId);
            if(song!=null)
            {
                LayoutInflater inflater=LayoutInflater.from(this);
                LinearLayout detailsLayout=(LinearLayout)inflater.inflate(R.layout.layout_dialog_details,null);
                TextView nameText=detailsLayout.findViewById(R.id.name);
                TextView albumText=detailsLayout.findViewById(R.id.album);
                TextView artistText=detailsLayout.findViewById(R.id.artist);
                TextView composerText=detailsLayout.findViewById(R.id.composer);
                TextView albumArtistText=detailsLayout.findViewById(R.id.album_artist);
                TextView genreText=detailsLayout.findViewById(R.id.genre);
                TextView yearText=detailsLayout.findViewById(R.id.year);
                TextView trackNumberText=detailsLayout.findViewById(R.id.track_number);
                TextView durationText=detailsLayout.findViewById(R.id.dur);
                TextView fileText=detailsLayout.findViewById(R.id.file_path);
                TextView sizeText=detailsLayout.findViewById(R.id.size);
                TextView bitRateText=detailsLayout.findViewById(R.id.bitrate);
                TextView sampleRateText=detailsLayout.findViewById(R.id.sample_rate);
                TextView channelsCountText=detailsLayout.findViewById(R.id.channels_count);
                nameText.setText(song.getTitle());
                albumText.setText(song.getAlbum());
                artistText.setText(song.getArtistNames());
                composerText.setText(song.getComposer());
                albumArtistText.setText(song.getAlbumArtist());
                genreText.setText(song.getGenre());
                // Year, track number and duration use 0 to mean missing, and show the unknown
                // string instead of the 0.
                yearText.setText(String.format(Locale.getDefault(),"%s",(song.getYear()!=0) ? Integer.toString(song.getYear()) : getString(R.string.unknown)));
                trackNumberText.setText(String.format(Locale.getDefault(),"%s",(song.getTrackNumber()!=0) ? Integer.toString(song.getTrackNumber()) : getString(R.string.unknown)));
                durationText.setText(String.format(Locale.getDefault(),"%s",((song.getDuration()!=0L) ? song.getDurationText() : getString(R.string.unknown))));
                fileText.setText(song.getFilePath());
                File file=new File(song.getFilePath());
                // Bytes to megabytes. For example, 5242880 bytes / 1048576 = 5.0. A file that does
                // not exist reports a length of 0 and shows 0.
                float sizeM=(float)file.length()/(1024 * 1024);
                sizeText.setText(String.format(Locale.getDefault(),getString(R.string.this_many_megabytes),sizeM));
                // Reads track 0 only. If the file cannot be opened, or any of the three keys is
                // missing, all three fields show unknown together.
                MediaExtractor mex=new MediaExtractor();
                try
                {
                    mex.setDataSource(song.getFilePath());
                    MediaFormat mf=mex.getTrackFormat(0);
                    int bitRate=mf.getInteger(MediaFormat.KEY_BIT_RATE);
                    int sampleRate=mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channels=mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // The bit rate is reported in bits per second and shown in kbps through
                    // integer division: 320000 becomes 320, and 128999 becomes 128.
                    bitRateText.setText(String.format(Locale.getDefault(),getString(R.string.this_many_kbps),(bitRate / 1000)));
                    sampleRateText.setText(String.format(Locale.getDefault(),getString(R.string.this_many_hertz),sampleRate));
                    channelsCountText.setText(String.format(Locale.getDefault(),"%d",channels));
                }
                catch(Exception e)
                {
                    bitRateText.setText(getString(R.string.unknown));
                    sampleRateText.setText(getString(R.string.unknown));
                    channelsCountText.setText(getString(R.string.unknown));
                }
                finally
                {
                    // The extractor is released in finally, so it is freed whether or not reading
                    // succeeded.
                    mex.release();
                }
                AlertDialog.Builder builder=new AlertDialog.Builder(ActivityRecentlyAdded.this);
                builder.setView(detailsLayout);
                builder.show();
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * The dialog reference is kept so that dismissLoadingDialog can cancel it. A second call
     * replaces the reference, and only the newest dialog can then be dismissed that way.
     */
    public void showLoadingDialog()
    {
        try
        {
            LinearLayout loadingDialogLayout=(LinearLayout)LayoutInflater.from(ActivityRecentlyAdded.this).inflate(R.layout.layout_loading_media_files,null);
            AlertDialog.Builder builder=new AlertDialog.Builder(ActivityRecentlyAdded.this);
            builder.setView(loadingDialogLayout);
            // Not cancelable, so the user cannot dismiss it while the library loads. Only
            // dismissLoadingDialog closes it.
            builder.setCancelable(false);
            loadingDialog=builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // sleep timer
    public void showSleepTimerRunning()
    {
        try
        {
            LinearLayout timerDialogLayout=(LinearLayout)LayoutInflater.from(ActivityRecentlyAdded.this).inflate(R.layout.layout_sleep_timer_already_set_dialog,null);
            sleepTimerText=timerDialogLayout.findViewById(R.id.sleep_timer_txt_2);
            // The remaining milliseconds are converted to seconds here, not minutes. Because of
            // the integer division, 3725999 ms gives 3725 s.
            sleepMinutes=(int)(mainService.getSleepTimerRemaining() / 1000L);
            // Splits the seconds into hours, minutes and seconds: 3725 s gives 1 h, 62 % 60 = 2
            // min and 3725 % 60 = 5 s, formatted as 01:02:05.
            String hms=String.format(Locale.getDefault(),"%02d" + ":%02d" + ":%02d",
                TimeUnit.SECONDS.toHours(sleepMinutes),
                TimeUnit.SECONDS.toMinutes(sleepMinutes) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.SECONDS.toSeconds(sleepMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(hms);
            AlertDialog.Builder builder=new AlertDialog.Builder(ActivityRecentlyAdded.this);
            builder.setView(timerDialogLayout);
            builder.setCancelable(false);
            // OK closes the dialog and stops only this screen's countdown refresh. The service's
            // sleep timer keeps running.
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    try
                    {
                        // sleepTimerText is set to null before the timer is cancelled, so a
                        // refresh already posted to the handler finds no view to write to.
                        if(sleepTimerDialog!=null)
                        {
                            sleepTimerText=null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    }
                    catch(Exception e)
                    {
                    	// Exception
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off),new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    try
                    {
                        // A duration of 0 turns the sleep timer off. The same call is used when OK
                        // is pressed in the setup dialog with the bar at zero.
                        mainService.startSleepTimer(0);
                        try
                        {
                            mainService.showToast(getApplicationContext(),getString(R.string.sleep_timer_is_off),Toast.LENGTH_SHORT);
                        }
                        catch(Exception e)
                        {
                        	// Exception
                        }
                        if(sleepTimerDialog!=null)
                        {
                            sleepTimerText=null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    }
                    catch(Exception e)
                    {
                    	// Exception
                    }
                }
            });
            // The dialog must be assigned before the timer starts. The button handlers check
            // sleepTimerDialog to decide whether there is anything to cancel.
            sleepTimerDialog=builder.show();
            sleepTimer=new Timer();
            sleepTimerHandler=new Handler();
            // Each run reads the remaining time from the service again, so the display follows the
            // service timer and does not count down on its own.
            sleepTimerTask=new TimerTask()
            {
                
                @Override
                public void run()
                {
                    
                    sleepTimerHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                int remainingSeconds=(int)(mainService.getSleepTimerRemaining() / 1000L);
                                String hms=String.format(Locale.getDefault(),"%02d" + ":%02d" + ":%02d",
                                    TimeUnit.SECONDS.toHours(remainingSeconds),
                                    TimeUnit.SECONDS.toMinutes(remainingSeconds) % TimeUnit.HOURS.toMinutes(1),
                                    TimeUnit.SECONDS.toSeconds(remainingSeconds) % TimeUnit.MINUTES.toSeconds(1));
                                if(sleepTimerText!=null)
                                {
                                    sleepTimerText.setText(hms);
                                }
                            }
                            catch(Exception e)
                            {
                            	// Exception
                            }
                        }
                    });
                    
                }
                
            };
            // The first refresh comes after 50 ms and the rest every 500 ms, until one of the
            // dialog buttons or onDestroy cancels the timer.
            sleepTimer.schedule(sleepTimerTask,50,500);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Shown when no sleep timer is running. The seek bar picks a duration in steps of 5 minutes,
     * and OK passes the duration in milliseconds to the service.
     */
    public void showSleepTimerSetup()
    {
        try
        {
            LinearLayout timerDialogLayout=(LinearLayout)LayoutInflater.from(ActivityRecentlyAdded.this).inflate(R.layout.layout_sleep_timer_dialog,null);
            TextView txt=timerDialogLayout.findViewById(R.id.value_txt);
            SeekBar seekBar=timerDialogLayout.findViewById(R.id.seek_bar);
            // Reset on open, so pressing OK without touching the bar turns the timer off rather
            // than reusing an earlier value.
            sleepMinutes=0;
            txt.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
                {
                    // Each seek bar step is 5 minutes: progress 3 gives 15 minutes, and progress 0
                    // shows the off label.
                    sleepMinutes=seekBar.getProgress() * 5;
                    if(sleepMinutes==0)
                    {
                        txt.setText(getString(R.string.off));
                    }
                    else
                    {
                        txt.setText(String.format(Locale.getDefault(),getString(R.string.this_many_minutes),sleepMinutes));
                    }
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                
                }
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    sleepMinutes=seekBar.getProgress() * 5;
                    if(sleepMinutes==0)
                    {
                        txt.setText(getString(R.string.off));
                    }
                    else
                    {
                        txt.setText(String.format(Locale.getDefault(),getString(R.string.this_many_minutes),sleepMinutes));
                    }
                }
            });
            AlertDialog.Builder builder=new AlertDialog.Builder(ActivityRecentlyAdded.this);
            builder.setView(timerDialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    // Minutes to milliseconds: 15 × 60000 = 900000. A value of 0 turns the timer
                    // off, which the else branch below reports.
                    mainService.startSleepTimer(sleepMinutes * 60000L);
                    try
                    {
                        if(sleepMinutes!=0)
                        {
                            mainService.showToast(getApplicationContext(),String.format(Locale.getDefault(),getString(R.string.music_will_stop_after_this_many_minutes),sleepMinutes),Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            mainService.showToast(getApplicationContext(),getString(R.string.sleep_timer_is_off),Toast.LENGTH_SHORT);
                        }
                    }
                    catch(Exception e)
                    {
                    	//Exception
                    }
                    // The dialog closes even when the toast fails, because that failure is caught
                    // inside the block above.
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openTagEditor(long songId)
    {
        // Passes the song id to the tag editor as the sent_song_id extra. REORDER_TO_FRONT brings
        // an existing instance forward rather than creating another one.
        try
        {
            Intent intent=new Intent(ActivityRecentlyAdded.this,ActivityEditTags.class);
            intent.putExtra("sent_song_id",songId);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Asks the system to confirm deletion of one MediaStore audio item, identified by a content
     * URI built from the id. The actual removal happens in onActivityResult with request code
     * 1236.
     */
    private void requestDeleteSong(long mediaId)
    {
        // The pending list is replaced with the single id before the branch, so a negative id
        // still overwrites any ids waiting from an earlier request.
        pendingDeleteIds=new ArrayList<>();
        pendingDeleteIds.add(mediaId);
        // A negative id cannot form a MediaStore URI, so only a toast is shown and no request is
        // sent.
        if(mediaId<0)
        {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        }
        else
        {
            // uris
            List<Uri> urisList=Collections.singletonList(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,mediaId));
            // ask the system for permission to delete the file
            PendingIntent pi=MediaStore.createDeleteRequest(getContentResolver(),urisList);
            try
            {
                // The system dialog's answer comes back through onActivityResult. If the intent
                // sender cannot be launched, the failure is swallowed and nothing is deleted.
                startIntentSenderForResult(pi.getIntentSender(),1236,null,0,0,0);
            }
            catch(Exception ignored)
            {
            
            }
        }
    }
    
    /**
     * Builds the main menu as a dialog. Each row runs its action and then cancels the dialog
     * stored in menuDialog.
     */
    public void menuButtonClicked(View view)
    {
        try
        {
            // read xml layout as a view
            LinearLayout dialogLayout=(LinearLayout)LayoutInflater.from(ActivityRecentlyAdded.this).inflate(R.layout.layout_dialog_menu_main_2,null);
            LinearLayout sortLinearLayout=dialogLayout.findViewById(R.id.sort);
            LinearLayout viewAsLinearLayout=dialogLayout.findViewById(R.id.view_as);
            LinearLayout listOptionsLinearLayout=dialogLayout.findViewById(R.id.list_options);
            LinearLayout refreshLinearLayout=dialogLayout.findViewById(R.id.refresh);
            LinearLayout equalizerLinearLayout=dialogLayout.findViewById(R.id.equalizer);
            LinearLayout searchLinearLayout=dialogLayout.findViewById(R.id.search);
            LinearLayout queueLinearLayout=dialogLayout.findViewById(R.id.queue);
            LinearLayout settingsLinearLayout=dialogLayout.findViewById(R.id.settings);
            LinearLayout exitLinearLayout=dialogLayout.findViewById(R.id.quit);
            // These listeners reference menuDialog, which is assigned only when builder.show()
            // returns. A row can only be tapped after that, so the field is set by then.
            viewAsLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            listOptionsLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            refreshLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            equalizerLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            searchLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            queueLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            settingsLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            exitLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder=new AlertDialog.Builder(ActivityRecentlyAdded.this);
            builder.setView(dialogLayout);
            menuDialog=builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // open the popup menu
    public void menuButtonPopupClicked(View view)
    {
        // Popup version of the main menu, built from the shared menu_main resource. Each item
        // calls the same handler as the matching button.
        try
        {
            PopupMenu popupMenu=new PopupMenu(ActivityRecentlyAdded.this,view);
            // inflate with 'main' XML file
            getMenuInflater().inflate(R.menu.menu_main,popupMenu.getMenu());
            // no sorting in this list
            popupMenu.getMenu().removeItem(R.id.sort);
            // Showing the menu before attaching the listener is fine, because no item can be
            // tapped until this method has returned on the UI thread.
            popupMenu.show();
            // click listener
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    try
                    {
                        if(item.getItemId()==R.id.view_as)
                        {
                            viewAsButtonClicked(null);
                        }
                        else if(item.getItemId()==R.id.list_options)
                        {
                            listOptionsButtonClicked(null);
                        }
                        else if(item.getItemId()==R.id.refresh)
                        {
                            refreshButtonClicked(null);
                        }
                        else if(item.getItemId()==R.id.search)
                        {
                            searchButtonClicked(null);
                        }
                        else if(item.getItemId()==R.id.sleep_timer)
                        {
                            sleepTimerButtonClicked(null);
                        }
                        else if(item.getItemId()==R.id.queue)
                        {
                            queueButtonClicked(null);
                        }
                        else if(item.getItemId()==R.id.equalizer)
                        {
                            eqButtonClicked(null);
                        }
                        else if(item.getItemId()==R.id.settings)
                        {
                            settingsButtonClicked(null);
                        }
                        else if(item.getItemId()==R.id.exit)
                        {
                            exitButtonClicked(null);
                        }
                    }
                    catch(Exception e)
                    {
                    	// Exception
                    }
                    
                    return true;
                }
            });
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void playSong(long songId)
    {
        // Tapping the track that is already current only resumes it when paused, and never
        // restarts it. Any other id starts playing right away.
        try
        {
            if(mainService.getCurrentTrackId()==songId)
            {
                if(!mainService.isPlaybackActive())
                {
                    mainService.resumePlayback();
                }
            }
            else
            {
                mainService.playTrackNow(songId);
            }
            // Runs after the track change and sets this screen's ordered id array as the playback
            // source, labelled with the recently added title.
            mainService.setPlaylistSource(songIds,"",getString(R.string.recently_added),false,false);
        }
        catch(Exception e)
        {
            // Exception
        }
    }
    
    // menu
    public void showSongPreview(long songId)
    {
        // Opens a modal preview dialog for one track. The service preloads the track, a 100 ms
        // timer mirrors its state into the dialog, and Cancel releases the player and stops the
        // timer.
        try
        {
            Song track= mainService.findSongById(songId);
            if(track!=null)
            {
                LayoutInflater inflater=LayoutInflater.from(this);
                LinearLayout previewLayout=(LinearLayout)inflater.inflate(R.layout.layout_dialog_song_preview,null);
                TextView textView=previewLayout.findViewById(R.id.song_title);
                previewPlayPause=previewLayout.findViewById(R.id.play_pause);
                previewSeekBar=previewLayout.findViewById(R.id.seek_bar);
                textView.setText(track.getTitle());
                previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,int progress,boolean fromTouch)
                    {
                        // Only drags by the user seek. The timer's own setProgress calls also
                        // trigger this callback, and without the fromTouch check each update would
                        // seek.
                        if(fromTouch)
                        {
                            mainService.seekToPercent(progress);
                        }
                    }
                    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    
                    }
                    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    
                    }
                });
                // Both branches make the same toggle call, so one tap flips between playing and
                // paused.
                previewPlayPause.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(mainService.isPlaying())
                        {
                            mainService.togglePlayPause();
                        }
                        else
                        {
                            mainService.togglePlayPause();
                        }
                    }
                });
                AlertDialog.Builder builder=new AlertDialog.Builder(ActivityRecentlyAdded.this);
                builder.setView(previewLayout);
                // Not cancelable, so back or an outside tap cannot close the dialog. Cancel is the
                // only way out, which makes sure the preload player is released and the timer is
                // stopped.
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        // Releases the service's preload player before the timer stops. onDestroy
                        // also calls releasePreloadPlayer when the activity is closed while a
                        // preview is open.
                        mainService.releasePreloadPlayer();
                        stopPreview();
                        dialog.cancel();
                    }
                });
                builder.show();
                // Preloading starts after the dialog is shown, and the timer runs from then on, so
                // the first updates may show the state before loading finishes.
                mainService.preloadTrack(songId);
                startPreviewUpdates();
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Creates a new Timer and Handler on each call. Ticks start after 100 ms and repeat every 100
     * ms, posting UI updates to the main thread.
     */
    public void startPreviewUpdates()
    {
        try
        {
            previewTimer=new Timer();
            previewHandler=new Handler();
            previewTask=new TimerTask()
            {
                @Override
                public void run()
                {
                    previewHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                previewPlayPause.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
                                // The percentage from the service goes straight into the seek bar.
                                // The false argument turns off the animation, so each tick jumps
                                // straight to the new value.
                                previewSeekBar.setProgress(mainService.getPlaybackPercent(),false);
                            }
                            catch(Exception e)
                            {
                            	// Exception
                            }
                        }
                    });
                }
            };
            previewTimer.schedule(previewTask,100,100);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Cancels the preview timer. If no preview was ever shown, the timer is null and the exception
     * is caught, which lets onDestroy call this without checking.
     */
    public void stopPreview()
    {
        try
        {
            previewTimer.cancel();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void playSongNext(long songId)
    {
        // Inserts the track into the service queue after the current one. Errors are swallowed, so
        // a failure gives no feedback.
        try
        {
            mainService.addToQueueNext(songId);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void addSongToQueue(long songId)
    {
        try
        {
            // Appends the track at the end of the service queue.
            mainService.enqueueLast(songId);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void addSongsToPlaylist(int id)
    {
        try
        {
            // Collects every id in the current display order, so the playlist receives the tracks
            // in the same order as the screen.
            ArrayList<Long> songIds=new ArrayList<>();
            for(int i=0;i < songs.size();i++)
            {
                songIds.add(((Song)songs.get(i)).getId());
            }
            // id is the menu item id, which openPlaylistChooserWholeList set to the playlist's
            // index in getSortedPlaylists. That list must keep the same order between building the
            // menu and the click.
            mainService.addSongsToPlaylist(((Playlist2)mainService.getSortedPlaylists().get(id)).getName(),songIds);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void addSongToPlaylist(long songId,String playlistName)
    {
        try
        {
            // Adds a single track to a playlist chosen by name. The name comes from the tag set on
            // the tapped row in showAddToPlaylistMenu.
            mainService.addToPlaylist(playlistName,songId);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void createPlaylistWithSong(long songId)
    {
        // Asks for a name and creates a playlist that already contains this one song.
        try
        {
            ArrayList<Long> songIds=new ArrayList<>();
            songIds.add(songId);
            LayoutInflater inflater=LayoutInflater.from(this);
            LinearLayout dialogLayout=(LinearLayout)inflater.inflate(R.layout.layout_dialog_create_playlist,null);
            EditText editText=dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    // The name is trimmed before the check, so input of only spaces counts as
                    // empty and shows the empty-name toast instead of creating a playlist.
                    String playlistName=editText.getText().toString().trim();
                    if(!playlistName.isEmpty())
                    {
                        mainService.createPlaylistWithSongs(songIds,playlistName);
                    }
                    else
                    {
                        try
                        {
                            mainService.showToast(getApplicationContext(),getString(R.string.empty_name),Toast.LENGTH_SHORT);
                        }
                        catch(Exception e)
                        {
                        	// Exception
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Same dialog as above, but creates an empty playlist from the entered name.
     */
    public void createPlaylistButtonClicked(View view)
    {
        try
        {
            LayoutInflater inflater=LayoutInflater.from(this);
            LinearLayout dialogLayout=(LinearLayout)inflater.inflate(R.layout.layout_dialog_create_playlist,null);
            EditText editText=dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    String playlistName=editText.getText().toString().trim();
                    if(!playlistName.isEmpty())
                    {
                        mainService.createPlaylist(playlistName);
                    }
                    else
                    {
                        try
                        {
                            mainService.showToast(getApplicationContext(),getString(R.string.empty_name),Toast.LENGTH_SHORT);
                        }
                        catch(Exception e)
                        {
                        	// Exception
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * The id list is built when the dialog opens, not when OK is pressed, so a reload while the
     * dialog is open does not change which tracks are added.
     */
    public void createPlaylistAndAddWholeList(View view)
    {
        try
        {
            ArrayList<Long> songIds=new ArrayList<>();
            for(int i=0;i < songs.size();i++)
            {
                songIds.add(((Song)songs.get(i)).getId());
            }
            LayoutInflater inflater=LayoutInflater.from(this);
            LinearLayout dialogLayout=(LinearLayout)inflater.inflate(R.layout.layout_dialog_create_playlist,null);
            EditText editText=dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    String playlistName=editText.getText().toString().trim();
                    if(!playlistName.isEmpty())
                    {
                        mainService.createPlaylistWithSongs(songIds,playlistName);
                    }
                    else
                    {
                        try
                        {
                            mainService.showToast(getApplicationContext(),getString(R.string.empty_name),Toast.LENGTH_SHORT);
                        }
                        catch(Exception e)
                        {
                        	// Exception
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Offers the full list to an existing playlist or to a new one. An empty list gets a toast
     * instead of the menu.
     */
    public void openPlaylistChooserWholeList(View view)
    {
        try
        {
            if(songs.size()!=0)
            {
                PopupMenu popupMenu=new PopupMenu(this,view);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist,popupMenu.getMenu());
                // one item per playlist
                try
                {
                    // The playlists are fetched again on each pass. Each menu item gets its index
                    // i as its id and i + 1 as its order, placing it after any item from the menu
                    // resource with order 0.
                    for(int i=0;i < mainService.getSortedPlaylists().size();i++)
                    {
                        Menu menu=popupMenu.getMenu();
                        menu.add(1,i,i + 1,((Playlist2)mainService.getSortedPlaylists().get(i)).getName());
                    }
                }
                catch(Exception e)
                {
                    // Exception
                }
                popupMenu.show();
                // click listener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        try
                        {
                            // The make_playlist item comes from the inflated resource. Every other
                            // id is a playlist index that addSongsToPlaylist resolves against
                            // getSortedPlaylists.
                            if(item.getItemId()==R.id.make_playlist)
                            {
                                createPlaylistAndAddWholeList(null);
                            }
                            else
                            {
                                addSongsToPlaylist(item.getItemId());
                            }
                        }
                        catch(Exception e)
                        {
                            // Exception
                        }
                        return true;
                    }
                });
            }
            else
            {
                mainService.showToast(getApplicationContext(),getString(R.string.empty_list),Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void deleteSong(long songId)
    {
        try
        {
            // Only passes the id on to requestDeleteSong. The removal itself waits for the system
            // confirmation.
            requestDeleteSong(songId);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void changeAlbumArt(long songId)
    {
        try
        {
            // The single id is handed to the service with setTracksToEdit before the editor
            // starts. The intent carries only the change_cover command, not the id.
            final ArrayList<Long> songIds=new ArrayList<>();
            songIds.add(songId);
            if(songIds.size() > 0)
            {
                mainService.setTracksToEdit(songIds);
                //start activity change album art
                Intent intent=new Intent(ActivityRecentlyAdded.this,ActivityEditTags3.class);
                intent.putExtra("edit_tags_command","change_cover");
                // add flags
                try
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                catch(Exception e)
                {
                    // Exception
                }
                startActivity(intent);
            }
            else
            {
                mainService.showToast(getApplicationContext(),getResources().getString(R.string.empty_list),Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openAlbumSongs(long songId)
    {
        try
        {
            // findSongById runs three times here. If the song is missing, the first call fails,
            // the catch swallows it, and no screen opens.
            String albumName= mainService.findSongById(songId).getAlbum();
            // Only the first artist of the unsplit list is passed. An empty artist list throws,
            // and nothing opens.
            String artistName= (String)mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId= mainService.findSongById(songId).getAlbumId();
            Intent intent=new Intent(getApplicationContext(),ActivityAlbumSongs.class);
            intent.putExtra("album_name",albumName);
            intent.putExtra("artist_name",artistName);
            intent.putExtra("album_id",albumId);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openArtistSongs(long songId)
    {
        try
        {
            // Unlike the album path, this one splits artist names when isSplitArtists is set, and
            // opens the first resulting name.
            String artistName=(String)mainService.findSongById(songId).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent=new Intent(getApplicationContext(),ActivityArtistSongs.class);
            intent.putExtra("artist_name",artistName);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openComposerSongs(long songId)
    {
        try
        {
            String composerName= mainService.findSongById(songId).getComposer();
            Intent intent=new Intent(getApplicationContext(),ActivityComposerSongs.class);
            intent.putExtra("composer_name",composerName);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openAlbumArtistSongs(long songId)
    {
        try
        {
            String albumArtistName= mainService.findSongById(songId).getAlbumArtist();
            Intent intent=new Intent(getApplicationContext(),ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name",albumArtistName);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openGenreSongs(long songId)
    {
        try
        {
            String genreName= mainService.findSongById(songId).getGenre();
            long genreId= mainService.findSongById(songId).getGenreId();
            Intent intent=new Intent(getApplicationContext(),ActivityGenreSongs.class);
            intent.putExtra("genre_id",genreId);
            intent.putExtra("genre_name",genreName);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openYearSongs(long songId)
    {
        try
        {
            // The year is passed as an int extra. A song whose year is unknown sends 0.
            int year= mainService.findSongById(songId).getYear();
            Intent intent=new Intent(getApplicationContext(),ActivityYearSongs.class);
            intent.putExtra("year",year);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openFolderSongs(long songId)
    {
        try
        {
            // Opens the folder browser for the directory that contains the file, using
            // parentFolderPath.
            String folderPath=parentFolderPath(mainService.findSongById(songId).getFilePath());
            Intent intent=new Intent(getApplicationContext(),ActivityFolderSongs.class);
            intent.putExtra("folder_path",folderPath);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Cuts at the last slash: "/music/a/song.mp3" becomes "/music/a". A path with no slash makes
     * substring(0, -1) throw, and a null path throws as well, so both give "".
     */
    public String parentFolderPath(String path)
    {
        try
        {
            int lastSlashInd=path.lastIndexOf("/");
            path=path.substring(0,lastSlashInd);
            return path;
        }
        catch(Exception e)
        {
            return "";
        }
    }
    
    /**
     * A tap on a row's image opens that song's album, using the same extras as openAlbumSongs. The
     * song id comes from the SongViewHolder tag on the tapped view.
     */
    public void songsListImageClicked(View view)
    {
        try
        {
            long songId=((SongViewHolder)view.getTag()).songId;
            String albumName= mainService.findSongById(songId).getAlbum();
            String artistName=(String)mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId= mainService.findSongById(songId).getAlbumId();
            Intent intent=new Intent(getApplicationContext(),ActivityAlbumSongs.class);
            intent.putExtra("album_name",albumName);
            intent.putExtra("artist_name",artistName);
            intent.putExtra("album_id",albumId);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Same play logic as playSong, with the id taken from the row's tag. Afterwards the player
     * screen opens if the service setting asks for it.
     */
    public void songClicked(View view)
    {
        try
        {
            if(mainService.getCurrentTrackId()==((SongViewHolder)view.getTag()).songId)
            {
                if(!mainService.isPlaybackActive())
                {
                    mainService.resumePlayback();
                }
            }
            else
            {
                mainService.playTrackNow(((SongViewHolder)view.getTag()).songId);
            }
            // The source is set on every tap, even when the tap only resumes the current track, so
            // the queue becomes this list in this order.
            mainService.setPlaylistSource(songIds,"",getString(R.string.recently_added),false,false);
            if(mainService.isOpenPlayerScreenOnSongClick())
            {
                openPlayer();
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Dialog version of the song menu. The song id is read once from the row's tag, and each entry
     * runs one action and then closes the dialog.
     */
    public void openSongMenu(View view)
    {
        try
        {
            long songId=((SongViewHolder)view.getTag()).songId;
            LayoutInflater inflater=LayoutInflater.from(this);
            LinearLayout dialogLayout=(LinearLayout)inflater.inflate(R.layout.layout_dialog_menu_song,null);
            LinearLayout playLinearLayout=dialogLayout.findViewById(R.id.play);
            LinearLayout previewLinearLayout=dialogLayout.findViewById(R.id.preview);
            LinearLayout enqueueNextLinearLayout=dialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLastLinearLayout=dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistLinearLayout=dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout detailsLinearLayout=dialogLayout.findViewById(R.id.details);
            LinearLayout tagsLinearLayout=dialogLayout.findViewById(R.id.tags);
            LinearLayout albumArtLinearLayout=dialogLayout.findViewById(R.id.album_art);
            LinearLayout shareLinearLayout=dialogLayout.findViewById(R.id.share);
            LinearLayout deleteLinearLayout=dialogLayout.findViewById(R.id.delete);
            LinearLayout goToArtistLinearLayout=dialogLayout.findViewById(R.id.go_to_artist);
            LinearLayout goToAlbumLinearLayout=dialogLayout.findViewById(R.id.go_to_album);
            LinearLayout goToFolderLinearLayout=dialogLayout.findViewById(R.id.go_to_folder);
            LinearLayout goToYearLinearLayout=dialogLayout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtistLinearLayout=dialogLayout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposerLinearLayout=dialogLayout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenreLinearLayout=dialogLayout.findViewById(R.id.go_to_genre);
            playLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playSong(songId);
                    songMenuDialog.cancel();
                }
            });
            previewLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showSongPreview(songId);
                    songMenuDialog.cancel();
                }
            });
            enqueueNextLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    playSongNext(songId);
                    songMenuDialog.cancel();
                }
            });
            enqueueLastLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    addSongToQueue(songId);
                    songMenuDialog.cancel();
                }
            });
            addToPlaylistLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tapped row is passed on as the anchor view. showAddToPlaylistMenu
                    // accepts the anchor but builds a dialog that does not use it.
                    showAddToPlaylistMenu(songId,view);
                    songMenuDialog.cancel();
                }
            });
            detailsLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showSongDetails(songId);
                    songMenuDialog.cancel();
                }
            });
            tagsLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    editSongTags(songId);
                    songMenuDialog.cancel();
                }
            });
            albumArtLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    changeAlbumArt(songId);
                    songMenuDialog.cancel();
                }
            });
            shareLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    shareSong(songId);
                    songMenuDialog.cancel();
                }
            });
            deleteLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    deleteSong(songId);
                    songMenuDialog.cancel();
                }
            });
            goToArtistLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openArtistSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            goToAlbumLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openAlbumSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            goToFolderLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openFolderSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            goToYearLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openYearSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            goToAlbumArtistLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openAlbumArtistSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            goToComposerLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openComposerSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            goToGenreLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openGenreSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            // Assigned from show(), so the row listeners above can cancel this dialog when tapped.
            songMenuDialog=builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // menu
    public void openSongPopupMenu(View view)
    {
        try
        {
            // on view, creating a popup menu
            PopupMenu popupMenu=new PopupMenu(ActivityRecentlyAdded.this,view);
            // inflate
            getMenuInflater().inflate(R.menu.menu_song,popupMenu.getMenu());
            // The menu is shown first, and the song id is then read from the anchor view's tag.
            // Every item handler uses that captured id.
            popupMenu.show();
            // click listener
            final long songId=((SongViewHolder)view.getTag()).songId;
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    try
                    {
                        if(item.getItemId()==R.id.play)
                        {
                            playSong(songId);
                        }
                        else if(item.getItemId()==R.id.preview)
                        {
                            showSongPreview(songId);
                        }
                        else if(item.getItemId()==R.id.play_next)
                        {
                            playSongNext(songId);
                        }
                        else if(item.getItemId()==R.id.add_to_queue)
                        {
                            addSongToQueue(songId);
                        }
                        else if(item.getItemId()==R.id.add_to_playlist)
                        {
                            showAddToPlaylistMenu(songId,view);
                        }
                        else if(item.getItemId()==R.id.share)
                        {
                            shareSong(songId);
                        }
                        else if(item.getItemId()==R.id.details)
                        {
                            showSongDetails(songId);
                        }
                        else if(item.getItemId()==R.id.delete)
                        {
                            deleteSong(songId);
                        }
                        else if(item.getItemId()==R.id.tags)
                        {
                            editSongTags(songId);
                        }
                        else if(item.getItemId()==R.id.album_art)
                        {
                            changeAlbumArt(songId);
                        }
                        else if(item.getItemId()==R.id.go_to_artist)
                        {
                            openArtistSongs(songId);
                        }
                        else if(item.getItemId()==R.id.go_to_album)
                        {
                            openAlbumSongs(songId);
                        }
                        else if(item.getItemId()==R.id.go_to_composer)
                        {
                            openComposerSongs(songId);
                        }
                        else if(item.getItemId()==R.id.go_to_album_artist)
                        {
                            openAlbumArtistSongs(songId);
                        }
                        else if(item.getItemId()==R.id.go_to_year)
                        {
                            openYearSongs(songId);
                        }
                        else if(item.getItemId()==R.id.go_to_genre)
                        {
                            openGenreSongs(songId);
                        }
                        else if(item.getItemId()==R.id.go_to_folder)
                        {
                            openFolderSongs(songId);
                        }
                    }
                    catch(Exception e)
                    {
                    	// Exception
                    }
                    
                    return true;
                }
            });
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Lists every playlist as a tappable row followed by a divider, with a new-playlist row above
     * them. A tap adds the song and closes the dialog.
     */
    public void showAddToPlaylistMenu(long songId,View anchorView)
    {
        try
        {
            LayoutInflater inflater=LayoutInflater.from(this);
            LinearLayout dialogLayout=(LinearLayout)inflater.inflate(R.layout.layout_dialog_menu_playlists_list,null);
            LinearLayout newPlaylistLinearLayout=dialogLayout.findViewById(R.id.new_playlist);
            LinearLayout playlistsListLinearLayout=dialogLayout.findViewById(R.id.items_container);
            newPlaylistLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    createPlaylistWithSong(songId);
                    playlistDialog.cancel();
                }
            });
            for(int i=0;i < mainService.getSortedPlaylists().size();i++)
            {
                TextView playlistTextView=(TextView)inflater.inflate(R.layout.layout_playlist_item_text,dialogLayout,false);
                LinearLayout playlistDividerLinearLayout=(LinearLayout)inflater.inflate(R.layout.layout_playlist_item_divider,dialogLayout,false);
                // only set listener for text
                playlistTextView.setText(((Playlist2)mainService.getSortedPlaylists().get(i)).getName());
                // The tag carries the playlist name to the click handler, so one listener class
                // serves all rows without capturing the loop index.
                playlistTextView.setTag(((Playlist2)mainService.getSortedPlaylists().get(i)).getName());
                playlistTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        addSongToPlaylist(songId,(String)view.getTag());
                        playlistDialog.cancel();
                    }
                });
                // add to layout
                playlistsListLinearLayout.addView(playlistTextView);
                playlistsListLinearLayout.addView(playlistDividerLinearLayout);
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            playlistDialog=builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Starts the list from its first row, which after the date sort is the most recently added
     * song, and makes this list the playback source.
     */
    public void playWholeList()
    {
        try
        {
            if(songs.size()!=0)
            {
                // this mode
                if((mainService.getRepeatMode()==1) || (mainService.getRepeatMode()==4))
                {
                    // Repeat modes 1 and 4 are reset to 0 before playing the whole list.
                    mainService.setRepeatMode(0);
                }
                // Mode 3, the value shuffleButtonClicked sets, is reset only when the service's
                // cancel-shuffle-on-play-all setting is on.
                if((mainService.isCancelShuffleOnPlayAll()) && (mainService.getRepeatMode()==3))
                {
                    mainService.setRepeatMode(0);
                }
                mainService.playTrackNow(((Song)songs.get(0)).getId());
                mainService.setPlaylistSource(songIds,"",getString(R.string.recently_added),false,false);
                mainService.showToast(getApplicationContext(),getString(R.string.playing_this_list),Toast.LENGTH_SHORT);
            }
            else
            {
                mainService.showToast(getApplicationContext(),getString(R.string.empty_list),Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void playAllButtonClicked(View view)
    {
        playWholeList();
    }
    
    // menu
    public void editSongTags(long songId)
    {
        try
        {
            openTagEditor(songId);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void shuffleButtonClicked(View view)
    {
        try
        {
            if(songs.size()!=0)
            {
                Random random=new Random();
                // Picks one index uniformly with nextInt(size). With 10 songs it is 0 to 9, and
                // the chosen song either resumes or starts.
                long rndSongId=((Song)songs.get(random.nextInt(songs.size()))).getId();
                // if current song, continue
                if(mainService.getCurrentTrackId()==rndSongId)
                {
                    if(!mainService.isPlaybackActive())
                    {
                        mainService.resumePlayback();
                    }
                }
                else
                {
                    mainService.playTrackNow(rndSongId);
                }
                mainService.setPlaylistSource(songIds,"",getString(R.string.recently_added),false,false);
                // Repeat mode 3 is set after the source, whichever song was picked and whether it
                // resumed or restarted.
                mainService.setRepeatMode(3);
                mainService.showToast(getApplicationContext(),getString(R.string.shuffling_this_list),Toast.LENGTH_SHORT);
            }
            else
            {
                mainService.showToast(getApplicationContext(),getString(R.string.empty_list),Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Opens the list settings screen only when the list is not empty and the pager is on its only
     * page, which is index 0.
     */
    public void listOptionsButtonClicked(View view)
    {
        try
        {
            if(songs.size()!=0)
            {
                if(viewPager.getCurrentItem()==0)
                {
                    this.openListSettings();
                }
            }
            else
            {
                mainService.showToast(getApplicationContext(),getString(R.string.empty_list),Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void refreshButtonClicked(View view)
    {
        try
        {
            // Starts the reload in the service and blocks the screen with the loading dialog,
            // which onRepeatChanged dismisses after reloading the songs.
            mainService.reloadLibrary();
            showLoadingDialog();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void eqButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivityEqualizer.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void favoritesListButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivityFavoriteSongs.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * A nonzero remaining time means a timer is running, so the countdown dialog is shown.
     * Otherwise the setup dialog opens.
     */
    public void sleepTimerButtonClicked(View view)
    {
        try
        {
            if(mainService.getSleepTimerRemaining()!=0)
            {
                showSleepTimerRunning();
            }
            else
            {
                showSleepTimerSetup();
            }
        }
        catch(Exception e)
        {
            
        }
    }
    
    /**
     * Same guards as listOptionsButtonClicked: an empty list shows a toast, and the dialog opens
     * only on page 0.
     */
    public void viewAsButtonClicked(View view)
    {
        try
        {
            if(songs.size()!=0)
            {
                if(viewPager.getCurrentItem()==0)
                {
                    this.showViewAsDialog();
                }
            }
            else
            {
                mainService.showToast(getApplicationContext(),getString(R.string.empty_list),Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void queueButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivityPlayingQueue.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Opens the main settings screen, reusing an existing instance when there is one.
     * applySettings on return picks up any changes.
     */
    public void settingsButtonClicked(View view)
    {
        try
        {
            Intent intent=new Intent(getApplicationContext(),ActivitySettings.class);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void searchButtonClicked(View view)
    {
        try
        {
            Intent intent=new Intent(getApplicationContext(),ActivitySearch.class);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void lyricsButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivityLyricsOnline.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Each of the settings launchers below starts one settings screen with a fresh intent and no
     * extras. They are reached from the settings button's long-press popup.
     */
    public void settingsGeneralUIButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsInterfaceGeneral.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsTabsAndListsButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsInterfaceTabsAndLists.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsThemesButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsInterfaceThemes.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsPlaybackTabButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsInterfacePlaybackTab.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsAudioAndPlaybackButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsAudioAndPlayback.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsBluetoothAndHeadphonesButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsBluetoothAndHeadphones.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsTagsButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsTags.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsAlbumArtsButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsAlbumArts.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsArtistImagesButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsArtistImages.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsLyricsButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsLyrics.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsMiscellaneousButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsMiscellaneous.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void settingsLibraryAndDatabaseButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsLibraryAndDatabase.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Opens the same themes screen as settingsThemesButtonClicked.
     */
    public void themesButtonClicked(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(),ActivitySettingsInterfaceThemes.class));
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Opens the player. Called by taps and upward swipes on the bottom bar, with a null view.
     */
    public void bottomClicked(View view)
    {
        try
        {
            openPlayer();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void backButtonClicked(View view)
    {
        finish();
    }
    
    /**
     * Cancels the dialog last stored by showLoadingDialog. It is safe to call when none was ever
     * shown, because of the null check.
     */
    public void dismissLoadingDialog()
    {
        try
        {
            if(loadingDialog!=null)
            {
                loadingDialog.cancel();
            }
        }
        catch(Exception e)
        {
			// Exception
        }
    }
    
    // buttons
    public void playPauseButtonClicked(View view)
    {
        // Chooses pause or resume from the playing field, which the progress timer updates every
        // 200 ms, not from a fresh query to the service.
        try
        {
            if(playing)
            {
                // play => pause
                mainService.pausePlayback();
            }
            else
            {
                // pause => play
                mainService.resumePlayback();
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void prevButtonClicked(View view)
    {
        try
        {
            // Delegates to the service, which decides whether to restart the current track or go
            // to the previous one.
            mainService.skipBackOrPrevious();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    public void nextButtonClicked(View view)
    {
        try
        {
            mainService.playNext();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Compares against the id the progress timer last showed, so for up to one tick after a track
     * change it can still match the previous track.
     */
    public boolean isCurrentSong(long songId)
    {
        return songId==lastSongId;
    }
    
    /**
     * Shows a radio chooser for the list type. On OK the type is saved to the service and the list
     * is rebuilt, which switches between list and grid.
     */
    public void showViewAsDialog()
    {
        try
        {
            LinearLayout dialogLayout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type,null);
            RadioGroup chooser=dialogLayout.findViewById(R.id.chooser);
            // Types 1 to 4 check the radio children at indices 0, 2, 4 and 6, skipping the odd
            // indices. Type 3 checks child 4, for example. Any other type leaves nothing checked.
            switch(mainService.getRecentlyAddedListType())
            {
                case 1:
                {
                    RadioButton radioButton=(RadioButton)chooser.getChildAt(0);
                    radioButton.setChecked(true);
                    break;
                }
                case 2:
                {
                    RadioButton radioButton=(RadioButton)chooser.getChildAt(2);
                    radioButton.setChecked(true);
                    break;
                }
                case 3:
                {
                    RadioButton radioButton=(RadioButton)chooser.getChildAt(4);
                    radioButton.setChecked(true);
                    break;
                }
                case 4:
                {
                    RadioButton radioButton=(RadioButton)chooser.getChildAt(6);
                    radioButton.setChecked(true);
                    break;
                }
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    // With no button checked, the id is -1, no type is set, and the list is still
                    // reloaded.
                    int id=chooser.getCheckedRadioButtonId();
                    if(id==R.id.list_type_1)
                    {
                        setListType(1);
                    }
                    else if(id==R.id.list_type_2)
                    {
                        setListType(2);
                    }
                    else if(id==R.id.list_type_3)
                    {
                        setListType(3);
                    }
                    else if(id==R.id.list_type_4)
                    {
                        setListType(4);
                    }
                    dialog.cancel();
                    // The reload runs after the type is saved, so loadSongs and getPageView read
                    // the new type from the service.
                    loadSongs();
                }
            });
            builder.show();
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // list settings
    public void setListType(int type)
    {
        // Saves the recently-added list type in the service. loadSongs and getPageView read it
        // back from there.
        try
        {
            mainService.setRecentlyAddedListType(type);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    // exit app
    public void exitButtonClicked(View view)
    {
        // Closes the app through the service, and does nothing when the service is not bound.
        try
        {
            if(serviceBound)
            {
                mainService.closeApp();
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Opens the full player screen, reusing an existing instance through REORDER_TO_FRONT.
     */
    public void openPlayer()
    {
        try
        {
            Intent intent=new Intent(getApplicationContext(),ActivityPlayer.class);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Opens the display settings screen for this list. The adapter reads those settings from
     * preferencesService on the next loadSongs.
     */
    public void openListSettings()
    {
        try
        {
            Intent intent=new Intent(getApplicationContext(),ActivitySettingsListsRecentlyAddedSongs.class);
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Records the list's first visible row, that row's top offset and the saved view state, then
     * opens the multi-select screen with them and the pressed song's id as extras.
     */
    public void showSongMultiSelect(long songId)
    {
        try
        {
            int listIndex=0;
            int listTop=0;
            Parcelable listSavedState=null;
            if(mainService.getRecentlyAddedListType()==4)
            {
                // Reads from whichever view the current list type shows. getChildAt(0) is null
                // when no row is laid out, and the catch then skips opening the screen.
                listIndex=gridView.getFirstVisiblePosition();
                listTop=gridView.getChildAt(0).getTop();
                listSavedState=gridView.onSaveInstanceState();
            }
            else
            {
                listIndex=listView.getFirstVisiblePosition();
                listTop=listView.getChildAt(0).getTop();
                listSavedState=listView.onSaveInstanceState();
            }
            Intent intent=new Intent(getApplicationContext(),ActivityMultiSelectRecentlyAdded.class);
            // save data position
            try
            {
                // These are the extras restoreScrollPosition reads back: tmp1 is the row, tmp2 the
                // offset and tmp5 the state. tmp3 carries the song id and intent_extra names the
                // list.
                intent.putExtra("tmp1",listIndex);
                intent.putExtra("tmp2",listTop);
                intent.putExtra("tmp5",listSavedState);
                intent.putExtra("tmp3",songId);
                intent.putExtra("intent_extra","recently_added_songs");
            }
            catch(Exception e)
            {
                // Exception
            }
            // add flags
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e)
            {
                // Exception
            }
            startActivity(intent);
        }
        catch(Exception e)
        {
        	// Exception
        }
    }
    
    /**
     * Left and right swipes on the bottom bar do nothing.
     */
    public void onSwipeLeft()
    {
    
    }
    
    public void onSwipeRight()
    {
    
    }
    
    /**
     * An upward swipe on the bottom bar opens the player, the same as a tap.
     */
    public void onSwipeUp()
    {
        try
        {
            bottomClicked(null);
        }
        catch(Exception e)
        {
            // Exception
        }
    }
    
    public void onSwipeDown()
    {
    
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    /**
     * Binds the services only while MainService is unbound. The connection callbacks then finish
     * the setup, because binding completes asynchronously after this method returns.
     */
    @Override
    public void onResume()
    {
        try
        {
            // Keyed on the main service flag, so a resume while MainService is still connecting
            // starts and binds PreferencesService again.
            if(!serviceBound)
            {
                preferencesIntent=new Intent(this,PreferencesService.class);
                startForegroundService(preferencesIntent);
                preferencesBound=bindService(preferencesIntent,preferencesServiceConnection,BIND_AUTO_CREATE);
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
        applySettings();
        // When already bound, the list exists, and extras set by onNewIntent, for example when the
        // activity is brought back to the front, are applied right away.
        if(serviceBound)
        {
            restoreScrollPosition();
        }
        super.onResume();
    }
    
    /**
     * Reads every setting again and compares each with its last or saved copy. Any difference
     * updates all the copies and calls recreate, so the new theme, locale, font and text size
     * apply from onCreate.
     */
    public void applySettings()
    {
        try
        {
            theme= settings.getInt("theme",0);
            lightThemeColor= settings.getInt("theme_color_light",0);
            darkThemeColor= settings.getInt("theme_color_dark",0);
            language= settings.getString("language","system");
            appFont= settings.getInt("app_font",0);
            appTextSize= settings.getInt("app_text_size",100);
            dayStartTime=settings.getFloat("day_start_time",8);
            dayEndTime=settings.getFloat("day_end_time",20);
            amoledInDayNight= settings.getBoolean("use_amoled_in_day_night_mode",false);
            // The window colours are applied on every call, so the bars and background follow
            // backgroundIndex even when nothing changed.
            applyWindowColors(this);
            // theme or language changed
            if((lastTheme!=theme) || (savedLightThemeColor!=lightThemeColor) || (lastAppFont!=appFont) || (!lastLanguage.equals(language)) || (savedDarkThemeColor!=darkThemeColor) || (savedDayStartTime!=dayStartTime) || (lastTextSize!=appTextSize) || (savedDayEndTime!=dayEndTime) || (savedAmoledInDayNight!=amoledInDayNight))
            {
                lastTheme=theme;
                savedLightThemeColor=lightThemeColor;
                savedDarkThemeColor=darkThemeColor;
                savedDayStartTime=dayStartTime;
                savedDayEndTime=dayEndTime;
                savedAmoledInDayNight=amoledInDayNight;
                lastAppFont=appFont;
                lastLanguage=language;
                lastTextSize=appTextSize;
                // The copies are updated before recreate, so an applySettings call on this
                // instance after recreate is requested will not trigger recreate a second time.
                recreate();
            }
        }
        catch(Exception e)
        {
            // Exception
        }
    }
    
    /**
     * Replaces the stored intent, because with REORDER_TO_FRONT an existing instance gets the new
     * intent here instead of a new onCreate. restoreScrollPosition then reads the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            setIntent(intent);
        }
        catch(Exception e)
        {
			// Exception
        }
        super.onNewIntent(intent);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    /**
     * Unbinds both services and then stops the three timers separately, so a failure in one
     * cleanup step does not skip the others.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            if(serviceBound)
            {
                // The listener is removed before unbinding so that no callbacks reach a destroyed
                // activity.
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound=false;
            }
            if(preferencesBound)
            {
                unbindService(preferencesServiceConnection);
                preferencesBound=false;
            }
        }
        catch(Exception e)
        {
        	// Exception
        }
        try
        {
            // Cancelling stops further ticks. A runnable already posted to the handler can still
            // run once afterwards.
            progressTimer.cancel();
        }
        catch(Exception e)
        {
            // Exception
        }
        stopPreview();
        try
        {
            // sleepTimer is null when the countdown dialog was never opened, and the exception is
            // caught.
            sleepTimer.cancel();
        }
        catch(Exception e)
        {
            // Exception
        }
        super.onDestroy();
    }
    
    // listeners
    @Override
    public void onSortChanged(String sortMethod)
    {
    
    }
    
    /**
     * Reloads the songs, restores the scroll position and closes the loading dialog. This is the
     * path that ends the wait started in onServiceConnected or refreshButtonClicked.
     */
    @Override
    public void onRepeatChanged(boolean repeat)
    {
        loadSongs();
        restoreScrollPosition();
        dismissLoadingDialog();
    }
    
    /**
     * This callback closes the screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle)
    {
        finish();
    }
    
    /**
     * Reapplies the service's bar and button visibility settings to this screen.
     */
    @Override
    public void onLoopChanged(boolean loop)
    {
        updateControlVisibility();
    }
    
    /**
     * Reads each display setting from the service and shows or hides the matching views. Called on
     * connect and from onLoopChanged.
     */
    public void updateControlVisibility()
    {
        try
        {
            // The extended header and its divider appear together, and the bottom margin appears
            // only when they are hidden, so one of the two layouts is always in effect.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons appear only when the extended header is hidden and the
            // floating-buttons setting is on.
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            // When isShowExtendedBottomBar is true, isShowSimpleSeekBar decides between the seek bar pair and
            // bottom_1_divider, so exactly one of them shows. When it is false, none of them show.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            // The up arrow and the previous and next buttons are controlled separately. Previous
            // and next share one setting.
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom bar itself is always made visible, whatever the settings say.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        }
        catch(Exception e)
        {
            // Exception
        }
    }
}
