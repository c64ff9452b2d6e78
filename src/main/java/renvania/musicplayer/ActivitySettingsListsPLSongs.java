/*
 * Edits how playlist song rows look in four list layouts (small list, medium list, large list and
 * medium grid), one ViewPager page each, and stores every choice through PreferencesService under
 * list numbers 1 to 4. onCreate applies the saved appearance before any view exists and inflates
 * the four page layouts; onResume starts and binds PreferencesService, whose connection callback
 * then starts and binds MainService. MainService's connection calls setupTabs, which fills the
 * pages from preferences, and then opens the page for the current list type, so preferencesService
 * is bound before any page is shown. Every setter, getter and click handler picks its list number
 * from the pager position plus one. The line-text and max-lines handlers open radio dialogs that
 * save each pick as soon as it is checked.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

/**
 * Pages are addressed in two ways: by pager position 0 to 3 and by preference list number 1 to 4,
 * where the list number is always the position plus one.
 */
public class ActivitySettingsListsPLSongs extends BaseActivity implements PlaylistListener
{
	LinearLayout root, header;
	Intent mainServiceIntent;
	SharedPreferences sharedPreferences;
	/**
	 * Each appearance value has a last* copy taken in onCreate; applyThemeSettings compares the
	 * two sets to decide whether the activity must be recreated.
	 */
	String language,lastLanguage;
	int font, textSize, theme, themeColorLight, themeColorDark;
	int lastFont, lastTextSize, lastTheme, lastThemeColorLight, lastThemeColorDark;
	float dayStartTime, lastDayStartTime;
	float dayEndTime, lastDayEndTime;
	boolean amoled, lastAmoled;
	ViewPager viewPager;
	Intent preferencesIntent;
	PreferencesService preferencesService;
	TabPagerAdapter pageAdapter;
	/**
	 * The four page views are inflated once in onCreate and reused by the adapter, so checkbox
	 * state set on them persists across page changes.
	 */
	LinearLayout settingsList1, settingsList2, settingsList3, settingsList4;
	/**
	 * Cached copies of the per-page line choices, filled by setupTabs and the setters; the getters
	 * below read PreferencesService rather than these fields.
	 */
	String firstLineTextTab1, firstLineTextTab2, firstLineTextTab3, firstLineTextTab4;
	String secondLineTextTab1, secondLineTextTab2, secondLineTextTab3, secondLineTextTab4;
	String thirdLineTextTab1, thirdLineTextTab2, thirdLineTextTab3, thirdLineTextTab4;
	int maxLinesTab1, maxLinesTab2, maxLinesTab3, maxLinesTab4;
	LayoutInflater inflater;
	/**
	 * Per-page toggle flags, seeded by setupTabs and flipped by the click handlers, which save the
	 * new value and then copy it onto the page's checkbox.
	 */
	boolean showIndexList1, showIndexList2, showIndexList3,showIndexList4;
	boolean showImageList1, showImageList2, showImageList3,showImageList4;
	boolean imageClickableList1, imageClickableList2, imageClickableList3, imageClickableList4;
	boolean extendedTitleList1, extendedTitleList2, extendedTitleList3, extendedTitleList4;
	MainService mainService;
	/**
	 * mainServiceBound decides whether onDestroy removes the listener and whether onResume starts
	 * the bind chain again.
	 */
	boolean mainServiceBound = false;
	boolean preferencesBound = false;
	/**
	 * Indexed by backgroundIndex from MediaUtils.applyAutoTheme; an index outside 0 to 2 throws
	 * inside applyWindowStyle's try, which leaves the window background unchanged.
	 */
	int[] backgroundDrawables = 
	{
		R.drawable.z_bk_1, 
		R.drawable.z_bk_2,
		R.drawable.z_bk_3
	};
	
	int backgroundIndex;
	
	/**
	 * Refreshes the notification before closing; if mainService is still null because the bind has
	 * not completed, the call throws, the catch swallows it and the screen still closes.
	 */
	public void backButtonClicked(View view)
	{
		try
		{
			mainService.refreshNotification();
		}
		catch (Exception e)
		{

		}
		finish();
	}
	
	/**
	 * Stores the new intent so later getIntent calls return it.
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

		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Theme, locale, font and text size are applied before super.onCreate and setContentView so
	 * the inflated views pick them up; if reading or applying them throws, the rest of onCreate
	 * still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// The same file and keys are reread by applyThemeSettings on each resume.
			sharedPreferences =getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

			language = sharedPreferences.getString("language", "system");
			lastLanguage = language;
			
			font = sharedPreferences.getInt("app_font", 0);
			lastFont = font;
			
			textSize = sharedPreferences.getInt("app_text_size", 100);
			lastTextSize =textSize;
			
			theme = sharedPreferences.getInt("theme", 0);
			lastTheme = theme;
			
			themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
			lastThemeColorLight = themeColorLight;
			
			themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
			lastThemeColorDark = themeColorDark;
			
			dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
			lastDayStartTime = dayStartTime;
			
			dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
			lastDayEndTime = dayEndTime;
			
			amoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
			lastAmoled = amoled;
			

			// The returned index selects the window background from backgroundDrawables when
			// applyWindowStyle runs.
			backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoled);
			MediaUtils.setAppLocale(this, language);
			MediaUtils.applyFontStyle(this, font);
			MediaUtils.applyTextSizeStyle(this, textSize);

		}
		catch (Exception e)
		{

		}
		
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_settings_lists_pl_songs);
		root = (LinearLayout)findViewById(R.id.root);
		header = (LinearLayout)findViewById(R.id.header);
		inflater = LayoutInflater.from(this);
		// Inflated with no parent because the pager attaches them itself in instantiateItem.
		settingsList1 = (LinearLayout)inflater.inflate(R.layout.layout_settings_list1, null);
		settingsList2 = (LinearLayout)inflater.inflate(R.layout.layout_settings_list2_tracks, null);
		settingsList3 = (LinearLayout)inflater.inflate(R.layout.layout_settings_list3_tracks, null);
		settingsList4 = (LinearLayout)inflater.inflate(R.layout.layout_settings_list4, null);
		// The pager gets its adapter only in setupTabs, once both services are bound; until then
		// it shows no pages.
		viewPager = (ViewPager)findViewById(R.id.viewpager);
	} 
	
	/**
	 * Runs on each resume: it rereads the appearance values, reapplies the window colours and
	 * recreates the activity only if some value differs from its last* copy. Example: the text
	 * size saved as 120 on another screen, with lastTextSize still 100, makes the condition true,
	 * the last* values are updated and recreate() rebuilds the screen, whose onCreate applies 120.
	 */
	public void applyThemeSettings()
	{
		try
		{
			theme = sharedPreferences.getInt("theme", 0);
			themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
			themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
			language = sharedPreferences.getString("language", "system");
			font = sharedPreferences.getInt("app_font", 0);
			textSize = sharedPreferences.getInt("app_text_size", 100);
			dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
			dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
			amoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);

			applyWindowStyle(this);
			// Updating the last* values before recreate means a repeated call on this instance
			// with unchanged settings does not recreate again.
			if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastFont != font || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastTextSize != textSize || lastDayEndTime != dayEndTime || lastAmoled != amoled)
			{
				lastTheme = theme;
				lastThemeColorLight = themeColorLight;
				lastThemeColorDark = themeColorDark;
				lastDayStartTime = dayStartTime;
				lastDayEndTime = dayEndTime;
				lastAmoled = amoled;
				lastFont = font;
				lastLanguage = language;
				lastTextSize = textSize;
				recreate();
			}
		}
		catch (Exception e)
		{

		}
	}
	
	
	@Override
	public void onDestroy()
	{
		try
		{
			// The listener is removed before unbinding so MainService stops calling back into a
			// destroyed activity. The preferences unbind happens on its own below.
			if (mainServiceBound)
			{
				mainService.removeListener(this);
			}
			// Unbinding a connection that was never bound throws; the catch swallows it.
			unbindService(mainServiceConnection);
			mainServiceBound=false;
		}
		catch (Exception e)
		{

		}
		try
		{
			// Kept in its own try so a failure in the MainService unbind does not stop this one.
			unbindService(preferencesServiceConnection);
			preferencesBound=false;
		}
		catch (Exception e)
		{

		}
		super.onDestroy();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Sort, repeat and loop changes reported by MainService need no action on this screen.
	 */
	@Override
	public void onSortChanged(String newSort)
	{
	}

	@Override
	public void onRepeatChanged(boolean isRepeat)
	{
	}

	@Override
	public void onLoopChanged(boolean loopEnabled)
	{
	}

	/**
	 * Called by MainService through the listener registered in mainServiceConnection; a shuffle
	 * change closes this screen.
	 */
	@Override
	public void onShuffleChanged(boolean isShuffle)
	{
		finish();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Starts the bind chain: PreferencesService is started and bound here, and its connection
	 * callback then starts and binds MainService. The check uses mainServiceBound, so once
	 * MainService is connected later resumes skip this step.
	 */
	@Override
	public void onResume()
	{
		try
		{
			if (!mainServiceBound)
			{
				preferencesIntent = new Intent(this, PreferencesService.class);
				startForegroundService(preferencesIntent);
				bindService(preferencesIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
			}
		}
		catch (Exception e)
		{

		}
		// Called on each resume so appearance settings changed on another screen take effect on
		// return.
		applyThemeSettings();
		super.onResume();
	}
	
	/**
	 * Second step of the bind chain. setupTabs is outside the first try so the pages are still
	 * built even if the cast or the listener registration fails.
	 */
	ServiceConnection mainServiceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder b){
			try
			{
				MainService.LocalBinder binder = (MainService.LocalBinder) b;
				mainService = binder.getService();
				mainServiceBound = true;
				mainService.addListener(ActivitySettingsListsPLSongs.this);
			}
			catch (Exception e)
			{

			}
			setupTabs();
			try
			{
				// getPlaylistSongsListType is 1-based and the pager 0-based: type 3 opens position
				// 2, the large list. This must follow setupTabs, since a pager without an adapter
				// has no page to move to.
				viewPager.setCurrentItem(mainService.getPlaylistSongsListType()-1);
			}
			catch (Exception e)
			{

			}
		}
		// Only clears the flag; the mainService reference stays as it was.
		@Override
		public void onServiceDisconnected(ComponentName name){
			mainServiceBound = false;
		}
	};
	
	/**
	 * First step of the bind chain: MainService is started and bound only after this callback, so
	 * setupTabs, which reads preferencesService, runs only after this connection is up.
	 */
	ServiceConnection preferencesServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder b)
		{
			try
			{
				PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) b;
				preferencesService = binder.getService();
				preferencesBound = true;
			}
			catch (Exception e)
			{

			}
			try
			{
				mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
				startForegroundService(mainServiceIntent);
				bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
			}
			catch (Exception e)
			{

			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			preferencesBound = false;
		}
	};
	

	
	/**
	 * Sets status and navigation bar colours from resources and the window background from
	 * backgroundIndex; any failure leaves the window as it was.
	 */
	public void applyWindowStyle(Activity activity)
	{
		try
		{
			Window window = activity.getWindow();
			window.addFlags(Integer.MIN_VALUE);  //WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS  
			window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

			window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
		}
		catch(Exception e)
		{

		}
	}
	
	/**
	 * Loads every per-list option from PreferencesService, ticks the matching checkboxes, then
	 * installs the four-page adapter. Only some checkboxes are set on each page: show index on all
	 * four, show image and image clickable on pages 2 and 3, extended title on pages 2 to 4. If
	 * any read throws, the remaining reads and checkbox updates are skipped, but the adapter and
	 * page listener are still set up.
	 */
	public void setupTabs()
	{
		try
		{
			firstLineTextTab1 = preferencesService.getPlaylistSongsFirstLineText(1);
			firstLineTextTab2 = preferencesService.getPlaylistSongsFirstLineText(2);
			firstLineTextTab3 = preferencesService.getPlaylistSongsFirstLineText(3);
			firstLineTextTab4 = preferencesService.getPlaylistSongsFirstLineText(4);
			
			secondLineTextTab1 = preferencesService.getPlaylistSongsSecondLineText(1);
			secondLineTextTab2 = preferencesService.getPlaylistSongsSecondLineText(2);
			secondLineTextTab3 = preferencesService.getPlaylistSongsSecondLineText(3);
			secondLineTextTab4 = preferencesService.getPlaylistSongsSecondLineText(4);
			
			thirdLineTextTab1 = preferencesService.getPlaylistSongsThirdLineText(1);
			thirdLineTextTab2 = preferencesService.getPlaylistSongsThirdLineText(2);
			thirdLineTextTab3 = preferencesService.getPlaylistSongsThirdLineText(3);
			thirdLineTextTab4 = preferencesService.getPlaylistSongsThirdLineText(4);
			
			maxLinesTab1 = preferencesService.getPlaylistSongsMaxLines(1);
			maxLinesTab2 = preferencesService.getPlaylistSongsMaxLines(2);
			maxLinesTab3 = preferencesService.getPlaylistSongsMaxLines(3);
			maxLinesTab4 = preferencesService.getPlaylistSongsMaxLines(4);
			
			showIndexList1 = preferencesService.isPlaylistSongsShowIndex(1);
			showIndexList2 = preferencesService.isPlaylistSongsShowIndex(2);
			showIndexList3 = preferencesService.isPlaylistSongsShowIndex(3);
			showIndexList4 = preferencesService.isPlaylistSongsShowIndex(4);
			
			showImageList1 = preferencesService.isPlaylistSongsShowImage(1);
			showImageList2 = preferencesService.isPlaylistSongsShowImage(2);
			showImageList3 = preferencesService.isPlaylistSongsShowImage(3);
			showImageList4 = preferencesService.isPlaylistSongsShowImage(4);
			
			imageClickableList1 = preferencesService.isPlaylistSongsImageClickable(1);
			imageClickableList2 = preferencesService.isPlaylistSongsImageClickable(2);
			imageClickableList3 = preferencesService.isPlaylistSongsImageClickable(3);
			imageClickableList4 = preferencesService.isPlaylistSongsImageClickable(4);
			
			extendedTitleList1 = preferencesService.isPlaylistSongsExtendedTitle(1);
			extendedTitleList2 = preferencesService.isPlaylistSongsExtendedTitle(2);
			extendedTitleList3 = preferencesService.isPlaylistSongsExtendedTitle(3);
			extendedTitleList4 = preferencesService.isPlaylistSongsExtendedTitle(4);
			
			((CheckBox)settingsList1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
			((CheckBox)settingsList2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
			((CheckBox)settingsList3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
			((CheckBox)settingsList4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
			
			((CheckBox)settingsList2.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
			((CheckBox)settingsList3.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);
			
			((CheckBox)settingsList2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
			((CheckBox)settingsList3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
			
			((CheckBox)settingsList2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
			((CheckBox)settingsList3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
			((CheckBox)settingsList4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
		}
		catch (Exception e)
		{

		}
		// Page order fixes the mapping used everywhere: position 0 small list, 1 medium list, 2
		// large list, 3 medium grid, saved as list numbers 1 to 4.
		pageAdapter = new TabPagerAdapter(4, new String[] { getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid) });
		viewPager.setAdapter(pageAdapter);
		// onPageSelected is the only callback here with a body. It repaints the tab strip from
		// the current page.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageSelected(int position)
				{
					updateTabColors();
				}

				@Override
				public void onPageScrolled(int p1, float p2, int p3)
				{
				}

				@Override
				public void onPageScrollStateChanged(int p1)
				{
				}
			});
		try
		{
			// A limit of 4 covers all three other pages, so every preinflated view stays attached
			// while swiping.
			viewPager.setOffscreenPageLimit(4);
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Serves the four preinflated page views instead of creating new ones, so state set on them by
	 * setupTabs or the click handlers is kept.
	 */
	public class TabPagerAdapter extends PagerAdapter
	{

		int pageCount;
		String[] tabTitles;

		public TabPagerAdapter(int pageCount, String[] tabTitles)
		{
			this.pageCount = pageCount;
			this.tabTitles = tabTitles;
		}

		@Override
		public int getCount()
		{
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// A page is identified by its view itself, since instantiateItem returns the view as
			// its key.
			return view == ((View)object);
		}

		/**
		 * Detaches the view from the pager only; the view remains in its settingsList field and is
		 * reused by the next instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The returned view doubles as the page key checked by isViewFromObject.
			View view = getTabView(position);
			((ViewPager)container).addView(view, 0);
			return view;
		}

		/**
		 * Maps position 0 to 3 onto the four page views; any other position gives null.
		 */
		public View getTabView(int position)
		{
			if (position == 0)
			{
				return settingsList1;
			}
			else if (position == 1)
			{
				return settingsList2;
			}
			else if (position == 2)
			{
				return settingsList3;
			}
			else if (position == 3)
			{
				return settingsList4;
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Saves the choice for the visible page and updates the cached field. Example: on the large
	 * list page (position 2), setFirstLineText with "title" stores under list 3. Positions outside
	 * 0 to 3 change nothing, and failures such as preferencesService not yet bound are swallowed.
	 */
	public void setFirstLineText(String text)
	{
		try
		{
			if (viewPager.getCurrentItem() == 0)
			{
				firstLineTextTab1 = text;
				preferencesService.setPlaylistSongsFirstLineText(1, text);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				firstLineTextTab2 = text;
				preferencesService.setPlaylistSongsFirstLineText(2, text);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				firstLineTextTab3 = text;
				preferencesService.setPlaylistSongsFirstLineText(3, text);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				firstLineTextTab4 = text;
				preferencesService.setPlaylistSongsFirstLineText(4, text);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Same position-to-list mapping as setFirstLineText, for the second line.
	 */
	public void setSecondLineText(String text)
	{
		try
		{
			if (viewPager.getCurrentItem() == 0)
			{
				secondLineTextTab1 = text;
				preferencesService.setPlaylistSongsSecondLineText(1, text);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				secondLineTextTab2 = text;
				preferencesService.setPlaylistSongsSecondLineText(2, text);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				secondLineTextTab3 = text;
				preferencesService.setPlaylistSongsSecondLineText(3, text);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				secondLineTextTab4 = text;
				preferencesService.setPlaylistSongsSecondLineText(4, text);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Same position-to-list mapping as setFirstLineText, for the third line.
	 */
	public void setThirdLineText(String text)
	{
		try
		{
			if (viewPager.getCurrentItem() == 0)
			{
				thirdLineTextTab1 = text;
				preferencesService.setPlaylistSongsThirdLineText(1, text);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				thirdLineTextTab2 = text;
				preferencesService.setPlaylistSongsThirdLineText(2, text);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				thirdLineTextTab3 = text;
				preferencesService.setPlaylistSongsThirdLineText(3, text);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				thirdLineTextTab4 = text;
				preferencesService.setPlaylistSongsThirdLineText(4, text);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Same mapping for the line limit; the value is stored as given, with no range check here.
	 */
	public void setMaxLines(int value)
	{
		try
		{
			if (viewPager.getCurrentItem() == 0)
			{
				maxLinesTab1 = value;
				preferencesService.setPlaylistSongsMaxLines(1, value);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				maxLinesTab2 = value;
				preferencesService.setPlaylistSongsMaxLines(2, value);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				maxLinesTab3 = value;
				preferencesService.setPlaylistSongsMaxLines(3, value);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				maxLinesTab4 = value;
				preferencesService.setPlaylistSongsMaxLines(4, value);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Reads straight from PreferencesService, so it reflects writes made by the setters; a
	 * position outside 0 to 3 gives an empty string. There is no try here, so an exception reaches
	 * the caller, whose catch then stops the dialog from opening.
	 */
	public String getFirstLineText()
	{
		if (viewPager.getCurrentItem() == 0)
		{
			return preferencesService.getPlaylistSongsFirstLineText(1);
		}
		else if (viewPager.getCurrentItem() == 1)
		{
			return preferencesService.getPlaylistSongsFirstLineText(2);
		}
		else if (viewPager.getCurrentItem() == 2)
		{
			return preferencesService.getPlaylistSongsFirstLineText(3);
		}
		else if (viewPager.getCurrentItem() == 3)
		{
			return preferencesService.getPlaylistSongsFirstLineText(4);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Same lookup as getFirstLineText, for the second line.
	 */
	public String getSecondLineText()
	{
		if (viewPager.getCurrentItem() == 0)
		{
			return preferencesService.getPlaylistSongsSecondLineText(1);
		}
		else if (viewPager.getCurrentItem() == 1)
		{
			return preferencesService.getPlaylistSongsSecondLineText(2);
		}
		else if (viewPager.getCurrentItem() == 2)
		{
			return preferencesService.getPlaylistSongsSecondLineText(3);
		}
		else if (viewPager.getCurrentItem() == 3)
		{
			return preferencesService.getPlaylistSongsSecondLineText(4);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Same lookup as getFirstLineText, for the third line.
	 */
	public String getThirdLineText()
	{
		if (viewPager.getCurrentItem() == 0)
		{
			return preferencesService.getPlaylistSongsThirdLineText(1);
		}
		else if (viewPager.getCurrentItem() == 1)
		{
			return preferencesService.getPlaylistSongsThirdLineText(2);
		}
		else if (viewPager.getCurrentItem() == 2)
		{
			return preferencesService.getPlaylistSongsThirdLineText(3);
		}
		else if (viewPager.getCurrentItem() == 3)
		{
			return preferencesService.getPlaylistSongsThirdLineText(4);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Returns 0 for a position outside 0 to 3; maxLinesClicked turns that into child index -2,
	 * which throws inside its own try and leaves no button checked.
	 */
	public int getMaxLines()
	{
		if (viewPager.getCurrentItem() == 0)
		{
			return preferencesService.getPlaylistSongsMaxLines(1);
		}
		else if (viewPager.getCurrentItem() == 1)
		{
			return preferencesService.getPlaylistSongsMaxLines(2);
		}
		else if (viewPager.getCurrentItem() == 2)
		{
			return preferencesService.getPlaylistSongsMaxLines(3);
		}
		else if (viewPager.getCurrentItem() == 3)
		{
			return preferencesService.getPlaylistSongsMaxLines(4);
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Gives the tab matching the current page the selected text colour and background, resets the
	 * other three, then passes that tab to its parent's requestChildFocus. Positions outside 0 to
	 * 3 change nothing.
	 */
	public void updateTabColors()
	{
		try
		{
			// The tab views are looked up on each call rather than kept in fields.
			TextView tabView1 = (TextView)findViewById(R.id.tab_item_1);
			TextView tabView2 = (TextView)findViewById(R.id.tab_item_2);
			TextView tabView3 = (TextView)findViewById(R.id.tab_item_3);
			TextView tabView4 = (TextView)findViewById(R.id.tab_item_4);

			if (viewPager.getCurrentItem() == 0)
			{
				tabView1.setTextColor(this.getColor(R.color.tabLayoutSelectedTxtColor));
				tabView2.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				tabView3.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				tabView4.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				
				tabView1.setBackgroundResource(R.drawable.z_view_bk21);
				tabView2.setBackgroundResource(R.drawable.z_view_bk22);
				tabView3.setBackgroundResource(R.drawable.z_view_bk22);
				tabView4.setBackgroundResource(R.drawable.z_view_bk22);
				
				tabView1.getParent().requestChildFocus(tabView1, tabView1);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				tabView2.setTextColor(this.getColor(R.color.tabLayoutSelectedTxtColor));
				tabView1.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				tabView3.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				tabView4.setTextColor(this.getColor(R.color.tabLayoutTxtColor));

				tabView2.setBackgroundResource(R.drawable.z_view_bk21);
				tabView1.setBackgroundResource(R.drawable.z_view_bk22);
				tabView3.setBackgroundResource(R.drawable.z_view_bk22);
				tabView4.setBackgroundResource(R.drawable.z_view_bk22);
				
				tabView2.getParent().requestChildFocus(tabView2, tabView2);
			}

			else if (viewPager.getCurrentItem() == 2)
			{
				tabView3.setTextColor(this.getColor(R.color.tabLayoutSelectedTxtColor));
				tabView1.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				tabView2.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				tabView4.setTextColor(this.getColor(R.color.tabLayoutTxtColor));

				tabView3.setBackgroundResource(R.drawable.z_view_bk21);
				tabView1.setBackgroundResource(R.drawable.z_view_bk22);
				tabView2.setBackgroundResource(R.drawable.z_view_bk22);
				tabView4.setBackgroundResource(R.drawable.z_view_bk22);
				
				tabView3.getParent().requestChildFocus(tabView3, tabView3);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				tabView4.setTextColor(this.getColor(R.color.tabLayoutSelectedTxtColor));
				tabView1.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				tabView2.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
				tabView3.setTextColor(this.getColor(R.color.tabLayoutTxtColor));

				tabView4.setBackgroundResource(R.drawable.z_view_bk21);
				tabView1.setBackgroundResource(R.drawable.z_view_bk22);
				tabView2.setBackgroundResource(R.drawable.z_view_bk22);
				tabView3.setBackgroundResource(R.drawable.z_view_bk22);
				
				tabView4.getParent().requestChildFocus(tabView4, tabView4);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Click handler for the tab views: it only moves the pager, and the page listener then
	 * repaints the tabs.
	 */
	public void tabLayoutClicked(View view)
	{
		try
		{
			if (view.getId() == R.id.tab_item_1)
			{
				viewPager.setCurrentItem(0);
			}
			else if (view.getId() == R.id.tab_item_2)
			{
				viewPager.setCurrentItem(1);
			}
			else if (view.getId() == R.id.tab_item_3)
			{
				viewPager.setCurrentItem(2);
			}
			else if (view.getId() == R.id.tab_item_4)
			{
				viewPager.setCurrentItem(3);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Flips the flag for the visible page, saves it under list number position plus one, then sets
	 * that page's checkbox from the flag. The save comes before the checkbox update, so the new
	 * value is stored even if the update throws.
	 */
	public void showImageClicked(View view)
	{
		try
		{
			if (viewPager.getCurrentItem() == 0)
			{
				showImageList1 =! showImageList1;
				preferencesService.setPlaylistSongsShowImage(1, showImageList1);
				((CheckBox)settingsList1.findViewById(R.id.show_image_checkbox)).setChecked(showImageList1);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				showImageList2 =! showImageList2;
				preferencesService.setPlaylistSongsShowImage(2, showImageList2);
				((CheckBox)settingsList2.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				showImageList3 =! showImageList3;
				preferencesService.setPlaylistSongsShowImage(3, showImageList3);
				((CheckBox)settingsList3.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				showImageList4 =! showImageList4;
				preferencesService.setPlaylistSongsShowImage(4, showImageList4);
				((CheckBox)settingsList4.findViewById(R.id.show_image_checkbox)).setChecked(showImageList4);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Same flip, save and checkbox sequence as showImageClicked, for the index option.
	 */
	public void showIndexClicked(View view)
	{
		try
		{
			if (viewPager.getCurrentItem() == 0)
			{
				showIndexList1 =! showIndexList1;
				preferencesService.setPlaylistSongsShowIndex(1, showIndexList1);
				((CheckBox)settingsList1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				showIndexList2 =! showIndexList2;
				preferencesService.setPlaylistSongsShowIndex(2, showIndexList2);
				((CheckBox)settingsList2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				showIndexList3 =! showIndexList3;
				preferencesService.setPlaylistSongsShowIndex(3, showIndexList3);
				((CheckBox)settingsList3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				showIndexList4 =! showIndexList4;
				preferencesService.setPlaylistSongsShowIndex(4, showIndexList4);
				((CheckBox)settingsList4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Same flip, save and checkbox sequence as showImageClicked, for the clickable-image option.
	 */
	public void imageClickableClicked(View view)
	{
		try
		{
			if (viewPager.getCurrentItem() == 0)
			{
				imageClickableList1 =! imageClickableList1;
				preferencesService.setPlaylistSongsImageClickable(1, imageClickableList1);
				((CheckBox)settingsList1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList1);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				imageClickableList2 =! imageClickableList2;
				preferencesService.setPlaylistSongsImageClickable(2, imageClickableList2);
				((CheckBox)settingsList2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				imageClickableList3 =! imageClickableList3;
				preferencesService.setPlaylistSongsImageClickable(3, imageClickableList3);
				((CheckBox)settingsList3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				imageClickableList4 =! imageClickableList4;
				preferencesService.setPlaylistSongsImageClickable(4, imageClickableList4);
				((CheckBox)settingsList4.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList4);
			}
		}
		catch(Exception e)
		{

		}
	}
	
	/**
	 * Same flip, save and checkbox sequence as showImageClicked, for the extended-title option.
	 */
	public void extendedTitleClicked(View view)
	{
		try
		{
			if (viewPager.getCurrentItem() == 0)
			{
				extendedTitleList1 =! extendedTitleList1;
				preferencesService.setPlaylistSongsExtendedTitle(1, extendedTitleList1);
				((CheckBox)settingsList1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList1);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				extendedTitleList2 =! extendedTitleList2;
				preferencesService.setPlaylistSongsExtendedTitle(2, extendedTitleList2);
				((CheckBox)settingsList2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				extendedTitleList3 =! extendedTitleList3;
				preferencesService.setPlaylistSongsExtendedTitle(3, extendedTitleList3);
				((CheckBox)settingsList3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
			}
			else if (viewPager.getCurrentItem() == 3)
			{
				extendedTitleList4 =! extendedTitleList4;
				preferencesService.setPlaylistSongsExtendedTitle(4, extendedTitleList4);
				((CheckBox)settingsList4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
			}
		}
		catch(Exception e)
		{

		}
	}
	
	/**
	 * Opens a radio dialog preselected from the stored first-line value. The two options sit at
	 * radio group children 0 and 2, title then file name.
	 */
	public void firstLineTextClicked(View view)
	{
		try
		{
			LinearLayout dialogLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
			RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);

			// A stored value other than these two leaves no button checked.
			if (getFirstLineText().equals("title"))
			{
				((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
			}
			else if (getFirstLineText().equals("filename"))
			{
				((RadioButton)radioGroup.getChildAt(2)).setChecked(true);
			}
			// Each checked change is saved at once; the OK button only closes the dialog, and
			// setCancelable(false) makes OK the only way to close it.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						try
						{
							if (checkedId == R.id.title)
							{
								setFirstLineText("title");
							}
							else if (checkedId == R.id.file_name)
							{
								setFirstLineText("filename");
							}
						}
						catch (Exception e)
						{

						}
					}
				});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
			builder.show();
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Six options at even children 0 to 10, in the order title, filename, artist, composer,
	 * album-artist, album; the listener writes the same strings back.
	 */
	public void secondLineTextClicked(View view)
	{
		try
		{
			LinearLayout dialogLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
			RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);

			if (getSecondLineText().equals("title"))
			{
				((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
			}
			else if (getSecondLineText().equals("filename"))
			{
				((RadioButton)radioGroup.getChildAt(2)).setChecked(true);
			}
			else if (getSecondLineText().equals("artist"))
			{
				((RadioButton)radioGroup.getChildAt(4)).setChecked(true);
			}
			else if (getSecondLineText().equals("composer"))
			{
				((RadioButton)radioGroup.getChildAt(6)).setChecked(true);
			}
			else if (getSecondLineText().equals("album-artist"))
			{
				((RadioButton)radioGroup.getChildAt(8)).setChecked(true);
			}
			else if (getSecondLineText().equals("album"))
			{
				((RadioButton)radioGroup.getChildAt(10)).setChecked(true);
			}
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						try
						{
							if (checkedId == R.id.title)
							{
								setSecondLineText("title");
							}
							else if (checkedId == R.id.file_name)
							{
								setSecondLineText("filename");
							}
							else if (checkedId == R.id.artist)
							{
								setSecondLineText("artist");
							}
							else if (checkedId == R.id.composer)
							{
								setSecondLineText("composer");
							}
							else if (checkedId == R.id.album_artist)
							{
								setSecondLineText("album-artist");
							}
							else if (checkedId == R.id.album)
							{
								setSecondLineText("album");
							}
						}
						catch (Exception e)
						{

						}
					}
				});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
			builder.show();
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Nine options at even children 0 to 16; there is no title option here, so filename is child 0
	 * and extension_duration_year is child 16.
	 */
	public void thirdLineTextClicked(View view)
	{
		try
		{
			LinearLayout dialogLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
			RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);

			if (getThirdLineText().equals("filename"))
			{
				((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
			}
			else if (getThirdLineText().equals("artist"))
			{
				((RadioButton)radioGroup.getChildAt(2)).setChecked(true);
			}
			else if (getThirdLineText().equals("composer"))
			{
				((RadioButton)radioGroup.getChildAt(4)).setChecked(true);
			}
			else if (getThirdLineText().equals("album-artist"))
			{
				((RadioButton)radioGroup.getChildAt(6)).setChecked(true);
			}
			else if (getThirdLineText().equals("album"))
			{
				((RadioButton)radioGroup.getChildAt(8)).setChecked(true);
			}
			else if (getThirdLineText().equals("genre"))
			{
				((RadioButton)radioGroup.getChildAt(10)).setChecked(true);
			}
			else if (getThirdLineText().equals("duration_year"))
			{
				((RadioButton)radioGroup.getChildAt(12)).setChecked(true);
			}
			else if (getThirdLineText().equals("extension_duration"))
			{
				((RadioButton)radioGroup.getChildAt(14)).setChecked(true);
			}
			else if (getThirdLineText().equals("extension_duration_year"))
			{
				((RadioButton)radioGroup.getChildAt(16)).setChecked(true);
			}
			// Maps each radio id to the string that the preselection above compares against, so a
			// reopened dialog shows the last pick.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						try
						{
							if (checkedId == R.id.file_name)
							{
								setThirdLineText("filename");
							}
							else if (checkedId == R.id.artist)
							{
								setThirdLineText("artist");
							}
							else if (checkedId == R.id.composer)
							{
								setThirdLineText("composer");
							}
							else if (checkedId == R.id.album_artist)
							{
								setThirdLineText("album-artist");
							}
							else if (checkedId == R.id.album)
							{
								setThirdLineText("album");
							}
							else if (checkedId == R.id.genre)
							{
								setThirdLineText("genre");
							}
							else if (checkedId == R.id.duration_year)
							{
								setThirdLineText("duration_year");
							}
							else if (checkedId == R.id.extension_duration)
							{
								setThirdLineText("extension_duration");
							}
							else if (checkedId == R.id.extension_duration_year)
							{
								setThirdLineText("extension_duration_year");
							}
						}
						catch (Exception e)
						{

						}
					}
				});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
			builder.show();
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Shows the line-limit choices that fit the page: position 0 offers only one line, positions 1
	 * and 3 one or two, and position 2 one, two or three, by hiding children 2 to 5 in pairs.
	 */
	public void maxLinesClicked(View view)
	{
		try
		{
			LinearLayout dialogLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
			RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);

			try
			{
				radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
				radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
				radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
				radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
			}
			catch (Exception e)
			{

			}
			// A stored limit n checks child (n - 1) * 2: 1 gives child 0 and 3 gives child 4.
			try
			{
				((RadioButton)radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
			}
			catch (Exception e)
			{

			}
			// Saves 1, 2 or 3 at once through setMaxLines for the visible page.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						try
						{
							if (checkedId == R.id.one)
							{
								setMaxLines(1);
							}
							else if (checkedId == R.id.two)
							{
								setMaxLines(2);
							}
							else if (checkedId == R.id.three)
							{
								setMaxLines(3);
							}
						}
						catch (Exception e)
						{

						}
					}
				});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
			builder.show();
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Refreshes the notification first, as backButtonClicked does, and then lets the default back
	 * handling close the activity.
	 */
	@Override
	public void onBackPressed()
	{
		try
		{
			mainService.refreshNotification();
		}
		catch (Exception e)
		{

		}
		super.onBackPressed();
	}

	
}
