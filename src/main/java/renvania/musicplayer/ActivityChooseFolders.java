/*
 * Lets the user tick folders drawn from the songs the main music service holds, listing each
 * distinct parent folder of those songs once. On resume the activity binds a preferences service,
 * and that service's connection callback starts and binds the main service. Once the main service
 * connects, the activity registers as a playlist listener, builds the folder options and fills the
 * pager's single list page. Tapping a row flips that folder's Option, and OK or Back sends the
 * ticked paths to the service through setIgnoredFolders. Theme, locale, font and text-size
 * settings are read in onCreate and checked again on each resume, and the activity is recreated
 * when any of them differ.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.FolderChooserAdapter;

import pager.FolderPagerAdapter;

import app.model.Option;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityChooseFolders extends BaseActivity implements PlaylistListener{

    /**
     * Each setting is held twice. The plain field is the latest value read from preferences, and
     * the applied field is the value this instance was built with; reloadSettings compares the
     * two.
     */
    boolean amoledInDayNightMode;
    boolean appliedAmoledInDayNightMode;
    int font;
    int appliedFont;
    int textSize;
    int appliedTextSize;
    int theme = 0;
    int appliedTheme = 0;
    /**
     * Set in onCreate from MediaUtils.applyAutoTheme and used as the index into backgroundResIds,
     * which has three entries. An index outside 0 to 2 throws inside applyWindowStyle, the
     * exception is swallowed, and the window background stays as it was.
     */
    int themeIndex = 0;
    int lightThemeColor = 0;
    int appliedLightThemeColor = 0;
    int darkThemeColor = 0;
    int appliedDarkThemeColor = 0;
    String language;
    String appliedLanguage;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    LayoutInflater layoutInflater;
    LinearLayout rootLayout;
    ListView folderListView;
    ViewPager viewPager;
    FolderChooserAdapter folderAdapter;
    FolderPagerAdapter pagerAdapter;
    /**
     * Scroll state of the list, saved just before each adapter swap in refreshList and restored
     * right after it.
     */
    Parcelable listState = null;
    /**
     * folders holds Option entries keyed by full folder path, and tracks holds the Song objects
     * copied from the main service. Both are raw lists, so every read casts its item.
     */
    ArrayList folders;
    ArrayList tracks;
    SharedPreferences settings;
    MainService mainService;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    PreferencesService preferencesService;
    /**
     * mainServiceBound becomes true only in its connection callback, and preferencesServiceBound
     * is also set from bindService's result. Both go false on disconnect or unbind, and onDestroy
     * checks them before unbinding.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    int[] backgroundResIds= {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        try{
            // The listener is removed before unbinding so the service stops calling back into a
            // destroyed activity. Each service is unbound when its own flag shows it bound.
            if(mainServiceBound){
                this.mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
        }catch (Exception e){
            //do nothing
        }
        try{
            if(preferencesServiceBound){
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        }catch (Exception e){
            //do nothing
        }
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    protected void onNewIntent(Intent intent){
        try{
            // Replaces the stored intent so later getIntent calls return the newest intent rather
            // than the one that created the activity.
            setIntent(intent);
        }catch (Exception e){}
        super.onNewIntent(intent);
    }
    /**
     * Rereads every display setting, reapplies the window colours and background, then compares
     * each value with its applied copy. The first mismatch ends the chain, all applied fields take
     * the current values, and recreate runs. For example, if theme was 0 when the activity was
     * built and is now 1, reload becomes true and the screen is rebuilt through onCreate.
     */
    public void reloadSettings(){
        try{
            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            font = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time",8f);
            dayEndTime = settings.getFloat("day_end_time",20f);
            amoledInDayNightMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this);
            boolean reload = false;
            if(appliedTheme != theme) reload = true;
            else if(appliedLightThemeColor != lightThemeColor) reload = true;
            else if(appliedFont != font) reload = true;
            else if(appliedLanguage.equals(language) == false) reload = true;
            else if(appliedDarkThemeColor != darkThemeColor) reload = true;
            else if(appliedDayStartTime != dayStartTime) reload = true;
            else if(appliedTextSize != textSize) reload = true;
            else if(appliedDayEndTime != dayEndTime) reload = true;
            else if(appliedAmoledInDayNightMode!= amoledInDayNightMode) reload = true;
            if(reload){
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledInDayNightMode = amoledInDayNightMode;
                appliedFont = font;
                appliedLanguage = language;
                appliedTextSize = textSize;
                recreate();
            }
        }catch (Exception e){
            //do nothing
        }
    }
    @Override
    public void onResume() {
        try{
            // The service chain starts here rather than in onCreate. Once the main service is
            // bound, a later resume does not bind again. The main service itself is bound from
            // preferencesServiceConnection.
            if(mainServiceBound == false){
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                preferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, this.BIND_AUTO_CREATE);
            }
        }catch (Exception e){
            //do nothing
        }
        // Binding is asynchronous, so settings are checked again before either service has
        // connected.
        reloadSettings();
        super.onResume();
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Scans in order and returns the first Option whose key equals the path. It returns null when
     * nothing matches or when folders has not been built yet.
     */
    public Option findFolder(String folder){
        try{
            for(int i=0; i< folders.size(); ++i){
                if(((Option)folders.get(i)).getKey().equals(folder)){
                    return (Option)folders.get(i);
                }
            }
        }catch (Exception e){
            //do nothing
        }
        return null;
    }
    /**
     * Returns the text after the last slash, so "/sdcard/Music/Rock" gives "Rock". A string with
     * no slash comes back whole, because lastIndexOf gives -1 and the start index becomes 0. Null
     * yields an empty string.
     */
    public String getFileName(String filePath) {
        try {
            return filePath.substring(filePath.lastIndexOf("/") + 1);
        }catch (Exception e){
            //do nothing
        }
        return "";
    }
    /**
     * Returns the text before the last slash, so "/sdcard/Music/Rock/a.mp3" gives
     * "/sdcard/Music/Rock". With no slash, substring(0, -1) throws and the result is an empty
     * string, as it is for null.
     */
    public String getParentPath(String filePath) {
        try {
            return filePath.substring(0,filePath.lastIndexOf("/"));
        }catch (Exception e){
            //do nothing
        }
        return "";
    }

    /**
     * An unknown path makes findFolder return null. The exception that follows is caught and false
     * is returned.
     */
    public boolean isFolderChecked(String folder){
        try{
            return findFolder(folder).isEnabled();
        }catch (Exception e){
            //do nothing
        }
        return false;
    }
    /**
     * Keeps one Option per path while folders is built. Each call scans the whole list, so
     * building costs songs times folders comparisons.
     */
    boolean containsFolder(String folder){
        try{
        for(int i=0; i < folders.size(); ++i)
                if(((Option)folders.get(i)).getKey().equals(folder))
                    return true;
        }catch (Exception e){
            //do nothing
        }
        return false;
    }
    /**
     * Makes one Option per distinct parent path, labelled with the path's last segment and
     * pre-ticked when mainService.hasFolder reports it. A song at /sdcard/Music/Rock/a.mp3 gives
     * key /sdcard/Music/Rock and label Rock, and a second song in that folder adds nothing.
     */
    public void loadFolders(){
        try{
            // tracks is reset before the copy. If the service is missing or getSongList fails,
            // tracks stays empty and folders ends up empty rather than holding stale entries.
            tracks = new ArrayList();
            tracks.addAll(mainService.getSongList());
        }catch (Exception e){
            //do nothing
        }
        try {
            folders = new ArrayList();
            for (int i = 0; i < tracks.size(); ++i) {
                String path = getParentPath(((Song) tracks.get(i)).getFilePath());
                String label = getFileName(path);
                if (containsFolder(path) == false) {
                    folders.add(new Option(label, path, mainService.hasFolder(path)));
                }
            }
            // Sorts by lower-cased label, so Jazz and jazz compare equal. Folders whose labels
            // compare equal keep the order they were found in, because Collections.sort is stable.
            Collections.sort(folders,new Comparator() {
                public int compareByName(Option obj1,Option obj2)
                {
                    return obj1.getLabel().toLowerCase().compareTo(obj2.getLabel().toLowerCase());
                }
                public int compare(Object o1, Object o2) {
                    return compareByName((Option)o1, (Option)o2);
                }
            });

        }catch (Exception e){
            //do nothing
        }
    }
    /**
     * Builds a new adapter from folders on every call instead of notifying the old one. The saved
     * scroll state is restored onto the new adapter so the list does not jump to the top.
     */
    public void refreshList(){
        try{
            listState = folderListView.onSaveInstanceState();
        }catch (Exception e){//do nothing
        }
        try {
            folderAdapter = new FolderChooserAdapter(this, folders);
            folderListView.setAdapter(folderAdapter);
        }catch (Exception e){//do nothing
        }
        try{
            folderListView.onRestoreInstanceState(listState);
        }catch (Exception e){//do nothing
        }
    }
    /**
     * Closes without calling saveSelectedFolders, so ticks changed on this screen are not sent.
     */
    public void backButtonClicked(View view){
        finish();
    }
    /**
     * Only the checked paths are sent, in sorted order. The screen closes only when setIgnoredFolders
     * succeeds; otherwise it stays open.
     */
    public void saveSelectedFolders(){
        try{
            ArrayList<String> folderList = new ArrayList<String>();
            for(int i=0; i< folders.size(); ++i){
                if(((Option)folders.get(i)).isEnabled() == true){
                    folderList.add(((Option)folders.get(i)).getKey());
                }
            }
            mainService.setIgnoredFolders(folderList);
            finish();
        }catch (Exception e){
            //do nothing
        }
    }
    /**
     * The row's SongViewHolder tag carries the folder path. The Option's enabled flag is flipped
     * and the whole list is rebuilt, so rows are redrawn from the Option states.
     */
    public void chooseFolderClicked(View view){
        try{
            String path = ((SongViewHolder)view.getTag()).path;
            if(isFolderChecked(path)){
                findFolder(path).setEnabled(false);
                ((CheckBox)view.findViewById(R.id.checkbox)).setChecked(true);
            }else{
                findFolder(path).setEnabled(true);
                ((CheckBox)view.findViewById(R.id.checkbox)).setChecked(false);
            }
            refreshList();
        }catch (Exception e){//do nothing
        }
    }
    /**
     * A shuffle change reported by the service closes the screen without sending any folders.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }
    /**
     * A repeat change reported by the service rebuilds the folder list from the service's current
     * songs, which resets ticks to what hasFolder reports.
     */
    @Override
    public void onRepeatChanged(boolean enable) {
        loadFolders();
        refreshList();
    }
    /**
     * Sort and loop changes need no action on this screen.
     */
    @Override
    public void onSortChanged(String sort) {

    }
    @Override
    public void onLoopChanged(boolean enable) {

    }
    public void okClicked(View view){
        saveSelectedFolders();
    }
    @Override
    public void onBackPressed() {
        saveSelectedFolders();
    }
    /**
     * Sets the system bar colours and sets the window background to the backgroundResIds entry at
     * themeIndex.
     */
    public void applyWindowStyle(Activity context) {
        try {
            Window w = context.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(context.getResources().getColor(R.color.topStatusBarColorMax));
            w.setNavigationBarColor(context.getResources().getColor(R.color.bottomNavColorMax));
            w.setBackgroundDrawableResource(backgroundResIds[themeIndex]);
        }catch (Exception e){
            //do nothing
        }
     }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are read and applied before super.onCreate and setContentView, so the layout
        // inflates with the chosen theme, locale, font and text size. Each applied field is set to
        // match, which gives reloadSettings its baseline.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language;
            font = settings.getInt("app_font", 0);
            appliedFont = font;
            textSize = settings.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            lightThemeColor = settings.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;
            dayStartTime = settings.getFloat("day_start_time",8f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time",20f);
            appliedDayEndTime = dayEndTime;
            amoledInDayNightMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledInDayNightMode = amoledInDayNightMode;
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledInDayNightMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, font);
            MediaUtils.applyTextSizeStyle(this, textSize);
        }catch (Exception e){//do nothing
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folders);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the pager adapter places it as the pager's only page,
        // titled with the folders string.
        folderListView = (ListView) layoutInflater.inflate(R.layout.listview,null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new FolderPagerAdapter( 1, new String[]{
                getString(R.string.folders)
        } , new View[]{
                folderListView
        });
        viewPager.setAdapter(pagerAdapter);

    }
    /**
     * Runs after preferencesServiceConnection asks for the bind. If the cast fails, mainService
     * stays null and loadFolders produces an empty list, which refreshList still shows.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try{
                MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder) binder;
                mainService = mainServiceBinder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityChooseFolders.this);
            }catch(Exception e){
                //do nothing
            }
            loadFolders();
            refreshList();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; mainService keeps its reference.
            mainServiceBound = false;
        }
    };
    /**
     * The main service is started and bound only from this callback, so in this chain the
     * preferences service connects first.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                PreferencesService.LocalBinder prefBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = prefBinder.getService();
                preferencesServiceBound = true;
            }catch(Exception e){
                //do nothing
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                // The result of this bindService call is not kept. mainServiceBound becomes true
                // only in mainServiceConnection.onServiceConnected.
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }catch(Exception e){
                //do nothing
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };

}
