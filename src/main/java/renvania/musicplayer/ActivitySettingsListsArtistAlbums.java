/*
 * Settings screen that sets, for each list layout, how artist-album rows are shown: which text
 * goes on each of three lines, how many lines appear, and whether the index, the image, image
 * clicks and the extended title are on. Five prebuilt page layouts sit in a ViewPager. The pager's
 * current page, 0..4, picks which of five preference slots, 1..5, the toggle and chooser handlers
 * read and write through PreferencesService. Startup runs as a chain: onResume binds
 * PreferencesService, that connection starts and binds MainService, and only the MainService
 * connection fills the pages and jumps to the saved list type. App-wide appearance settings are
 * read from shared preferences in onCreate and checked again on each resume, and the activity is
 * recreated when any of them has changed.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

/**
 * Also receives playlist events from MainService once its connection registers it as a listener.
 * Of the four callbacks, only a shuffle change has any effect: it closes this screen.
 */
public class ActivitySettingsListsArtistAlbums extends BaseActivity implements PlaylistListener {

	/**
	 * Opened on the "my_settings" file in onCreate and read again in applyPreferences. It holds
	 * only the app-wide appearance keys; the per-layout settings go through PreferencesService
	 * instead.
	 */
	SharedPreferences sharedPreferences;

	/**
	 * Each is set from its service binder when the connection arrives and is null until then.
	 * Every use is reached from inside a try block, so a missing service quietly ends the step
	 * that needed it.
	 */
	MainService mainService;
	PreferencesService preferencesService;
	Intent mainServiceIntent, preferencesServiceIntent;
	/**
	 * The flags go true on connect and false on disconnect or destroy. onResume checks only
	 * mainServiceBound to decide whether to start the binding chain again.
	 */
	boolean mainServiceBound=false, preferencesServiceBound=false;

	/**
	 * Current values of the app-wide appearance settings. Theme, both theme colours, the day
	 * window and the AMOLED flag are also passed to MediaUtils.applyAutoTheme in onCreate.
	 */
	int theme = 0, appFont, appTextSize;
	boolean amoledInDayNight;

	/**
	 * Snapshot of the values in effect when the activity was built. applyPreferences compares the
	 * freshly read values against it to decide whether a recreate is needed.
	 */
	int lastTheme=0, lastAppFont, lastAppTextSize;
	boolean lastAmoledInDayNight;

	/**
	 * language defaults to "system". onCreate copies it into lastLanguage right after reading it,
	 * because applyPreferences calls equals on lastLanguage.
	 */
	String language, lastLanguage;

	/**
	 * backgroundIndex is the value returned by MediaUtils.applyAutoTheme and indexes the
	 * three-entry backgroundDrawables array, so it has to stay within 0..2. Any other value throws
	 * inside applyWindowStyle's try, and the window background is then left unchanged.
	 */
	int backgroundIndex = 0, themeColorLight=0, lastThemeColorLight=0;
	int[] backgroundDrawables = {power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_1,  power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_2, power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_3};

	int themeColorDark=0, lastThemeColorDark=0;
	/**
	 * Day window bounds are read as floats with defaults 8 and 20. They go to applyAutoTheme and
	 * are compared with != in applyPreferences, so any change at all triggers a recreate.
	 */
	float dayStartTime, lastDayStartTime;
	float dayEndTime, lastDayEndTime;


	LayoutInflater layoutInflater;
	LinearLayout rootLayout;
	LinearLayout headerLayout;
	
	/**
	 * One inflated page per list layout, built once in onCreate and reused by the adapter. The
	 * order small list, medium list, large list, medium grid, large grid matches pager positions
	 * 0..4 and preference slots 1..5.
	 */
	LinearLayout smallListLayout, mediumListLayout, largeListLayout, mediumGridLayout, largeGridLayout;


	/**
	 * Its current item is the only record of which layout is being edited. Every per-layout
	 * handler branches on it.
	 */
	ViewPager viewPager;

	/**
	 * Per-layout caches of the stored values, one field per layout. The toggles flip these
	 * booleans and write them back. The line and max-lines getters read the service directly
	 * rather than these fields.
	 */
	int maxLinesSmallList, maxLinesMediumList, maxLinesLargeList, maxLinesMediumGrid, maxLinesLargeGrid;

	boolean showIndexSmallList, showIndexMediumList, showIndexLargeList, showIndexMediumGrid, showIndexLargeGrid;
	boolean showImageSmallList, showImageMediumList, showImageLargeList, showImageMediumGrid, showImageLargeGrid;
	boolean imageClickableSmallList, imageClickableMediumList, imageClickableLargeList, imageClickableMediumGrid, imageClickableLargeGrid;
	boolean extendedTitleSmallList, extendedTitleMediumList, extendedTitleLargeList, extendedTitleMediumGrid, extendedTitleLargeGrid;

	/**
	 * Line choices are key strings such as "album", "artist" or "year_tracks", the same keys the
	 * chooser dialogs compare against and save.
	 */
	String firstLineSmallList, firstLineMediumList, firstLineLargeList, firstLineMediumGrid, firstLineLargeGrid;
	String secondLineSmallList, secondLineMediumList, secondLineLargeList, secondLineMediumGrid, secondLineLargeGrid;
	String thirdLineSmallList, thirdLineMediumList, thirdLineLargeList, thirdLineMediumGrid, thirdLineLargeGrid;
	
	
	/**
	 * Created in populatePages once the services are up; the pager has no adapter before that.
	 */
	SettingsPagerAdapter pagerAdapter;

	@Override
	public void onSortChanged(String sort) {

	}

	/**
	 * A shuffle change reported by MainService closes this settings screen at once.
	 */
	@Override
	public void onShuffleChanged(boolean shuffle) {
		finish();
	}

	@Override
	public void onRepeatChanged(boolean repeat) {

	}

	@Override
	public void onLoopChanged(boolean loop) {

	}

	/**
	 * Flips the show-index setting for the page being viewed, saves it to slot page+1, and then
	 * sets that page's checkbox from the field. The box therefore ends up matching the stored
	 * value whatever the click did to it first. For example, on page 3 (medium grid) a stored true
	 * becomes false and is written to slot 4. Any exception ends the handler silently.
	 */
	public void showIndexClicked(View v){

		try {
			if (viewPager.getCurrentItem() == 0) {
				showIndexSmallList = !showIndexSmallList;
				preferencesService.setArtistAlbumsShowIndex(1, showIndexSmallList);
				((CheckBox) smallListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexSmallList);
			} else if (viewPager.getCurrentItem() == 1) {
				showIndexMediumList = !showIndexMediumList;
				preferencesService.setArtistAlbumsShowIndex(2, showIndexMediumList);
				((CheckBox) mediumListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexMediumList);
			} else if (viewPager.getCurrentItem() == 2) {
				showIndexLargeList = !showIndexLargeList;
				preferencesService.setArtistAlbumsShowIndex(3, showIndexLargeList);
				((CheckBox) largeListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexLargeList);
			} else if (viewPager.getCurrentItem() == 3) {
				showIndexMediumGrid = !showIndexMediumGrid;
				preferencesService.setArtistAlbumsShowIndex(4, showIndexMediumGrid);
				((CheckBox) mediumGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
			} else if (viewPager.getCurrentItem() == 4) {
				showIndexLargeGrid = !showIndexLargeGrid;
				preferencesService.setArtistAlbumsShowIndex(5, showIndexLargeGrid);
				((CheckBox) largeGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexLargeGrid);
			}
		}catch (Exception ex){}
	}

	/**
	 * Same flip, save and checkbox sync as showIndexClicked, applied to the show-image setting of
	 * the current page's slot.
	 */
	public void showImageClicked(View v){

		try {
			if (viewPager.getCurrentItem() == 0) {
				showImageSmallList = !showImageSmallList;
				preferencesService.setArtistAlbumsShowImage(1, showImageSmallList);
				((CheckBox) smallListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_image_checkbox)).setChecked(showImageSmallList);
			} else if (viewPager.getCurrentItem() == 1) {
				showImageMediumList = !showImageMediumList;
				preferencesService.setArtistAlbumsShowImage(2, showImageMediumList);
				((CheckBox) mediumListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_image_checkbox)).setChecked(showImageMediumList);
			} else if (viewPager.getCurrentItem() == 2) {
				showImageLargeList = !showImageLargeList;
				preferencesService.setArtistAlbumsShowImage(3, showImageLargeList);
				((CheckBox) largeListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_image_checkbox)).setChecked(showImageLargeList);
			} else if (viewPager.getCurrentItem() == 3) {
				showImageMediumGrid = !showImageMediumGrid;
				preferencesService.setArtistAlbumsShowImage(4, showImageMediumGrid);
				((CheckBox) mediumGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_image_checkbox)).setChecked(showImageMediumGrid);
			} else if (viewPager.getCurrentItem() == 4) {
				showImageLargeGrid = !showImageLargeGrid;
				preferencesService.setArtistAlbumsShowImage(5, showImageLargeGrid);
				((CheckBox) largeGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_image_checkbox)).setChecked(showImageLargeGrid);
			}
		}catch (Exception ex){}
	}

	/**
	 * Same flip, save and checkbox sync as showIndexClicked, applied to whether the image responds
	 * to clicks in the current page's slot.
	 */
	public void imageClickableClicked(View v){

		try {
			if (viewPager.getCurrentItem() == 0) {
				imageClickableSmallList = !imageClickableSmallList;
				preferencesService.setArtistAlbumsImageClickable(1, imageClickableSmallList);
				((CheckBox) smallListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.image_clickable_checkbox)).setChecked(imageClickableSmallList);
			} else if (viewPager.getCurrentItem() == 1) {
				imageClickableMediumList = !imageClickableMediumList;
				preferencesService.setArtistAlbumsImageClickable(2, imageClickableMediumList);
				((CheckBox) mediumListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
			} else if (viewPager.getCurrentItem() == 2) {
				imageClickableLargeList = !imageClickableLargeList;
				preferencesService.setArtistAlbumsImageClickable(3, imageClickableLargeList);
				((CheckBox) largeListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
			} else if (viewPager.getCurrentItem() == 3) {
				imageClickableMediumGrid = !imageClickableMediumGrid;
				preferencesService.setArtistAlbumsImageClickable(4, imageClickableMediumGrid);
				((CheckBox) mediumGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.image_clickable_checkbox)).setChecked(imageClickableMediumGrid);
			} else if (viewPager.getCurrentItem() == 4) {
				imageClickableLargeGrid = !imageClickableLargeGrid;
				preferencesService.setArtistAlbumsImageClickable(5, imageClickableLargeGrid);
				((CheckBox) largeGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.image_clickable_checkbox)).setChecked(imageClickableLargeGrid);
			}
		}catch (Exception ex){}
	}

	/**
	 * Same flip, save and checkbox sync as showIndexClicked, applied to the extended-title setting
	 * of the current page's slot.
	 */
	public void extendedTitleClicked(View v){

		try {
			if (viewPager.getCurrentItem() == 0) {
				extendedTitleSmallList = !extendedTitleSmallList;
				preferencesService.setArtistAlbumsExtendedTitle(1, extendedTitleSmallList);
				((CheckBox) smallListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleSmallList);
			} else if (viewPager.getCurrentItem() == 1) {
				extendedTitleMediumList = !extendedTitleMediumList;
				preferencesService.setArtistAlbumsExtendedTitle(2, extendedTitleMediumList);
				((CheckBox) mediumListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
			} else if (viewPager.getCurrentItem() == 2) {
				extendedTitleLargeList = !extendedTitleLargeList;
				preferencesService.setArtistAlbumsExtendedTitle(3, extendedTitleLargeList);
				((CheckBox) largeListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
			} else if (viewPager.getCurrentItem() == 3) {
				extendedTitleMediumGrid = !extendedTitleMediumGrid;
				preferencesService.setArtistAlbumsExtendedTitle(4, extendedTitleMediumGrid);
				((CheckBox) mediumGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
			} else if (viewPager.getCurrentItem() == 4) {
				extendedTitleLargeGrid = !extendedTitleLargeGrid;
				preferencesService.setArtistAlbumsExtendedTitle(5, extendedTitleLargeGrid);
				((CheckBox) largeGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleLargeGrid);
			}
		}catch (Exception ex){}
	}

	/**
	 * Colours the status and navigation bars from colour resources, then sets the window
	 * background to the drawable that backgroundIndex selects.
	 */
	public void applyWindowStyle(Activity activity){

		try{

			Window window = activity.getWindow();
			// Without this flag the window does not draw the system bar backgrounds, and the two
			// colour calls below would show no effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.topStatusBarColorMax));
			window.setNavigationBarColor(activity.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.bottomNavColorMax));
			// Runs last, so an out-of-range backgroundIndex throws only after both bar colours
			// have already been applied.
			window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);

		}catch (Exception ex){}
	}

	/**
	 * Opens a chooser for the first line of the current layout. Only the "album" option is wired
	 * up: it is preselected when the stored value is "album", and choosing it saves "album". The
	 * value is written as soon as a radio button changes, so the OK button only closes the dialog.
	 */
	public void firstLineTextClicked(View v){

		try {

			LinearLayout dialogLayout;
			LayoutInflater inflater = LayoutInflater.from(this);
			dialogLayout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.chooser_albums_list_first_line_text, null);

			RadioGroup rg = dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.radio_group);

			RadioButton albumButton = (RadioButton) rg.getChildAt(0);

			// getFirstLine reads the service directly. If it throws, the outer catch runs and no
			// dialog is shown.
			if(getFirstLine().equals("album")){
				albumButton.setChecked(true);
			}

			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						// checkedId is the RadioButton selected
						if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.album) {
							setFirstLine("album");
						}
					}catch (Exception ex){}

				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setView(dialogLayout);
			// Not cancelable, so back presses and outside taps leave it open, and OK is the only
			// way to close it. Because changes are saved on selection, closing never undoes a
			// choice.
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();	}catch (Exception ex){}
	}

	/**
	 * Chooser for the second line, offering artist, composer and album-artist. The stored value
	 * preselects the matching button, and any change is saved at once through setSecondLine into
	 * the current page's slot.
	 */
	public void secondLineTextClicked(View v){

		try {

			LinearLayout dialogLayout;
			LayoutInflater inflater = LayoutInflater.from(this);
			dialogLayout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.chooser_albums_list_second_line_text, null);

			RadioGroup rg = dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.radio_group);

			RadioButton rb1 = (RadioButton) rg.getChildAt(0);
			// Buttons are read only from even child positions 0, 2 and 4. A stored value matching
			// none of the three leaves all of them unchecked.
			RadioButton rb2 = (RadioButton) rg.getChildAt(2);
			RadioButton rb3 = (RadioButton) rg.getChildAt(4);

			if(getSecondLine().equals("artist")){
				rb1.setChecked(true);
			}
			else if(getSecondLine().equals("composer")){
				rb2.setChecked(true);
			}
			else if(getSecondLine().equals("album-artist")){
				rb3.setChecked(true);
			}

			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						// checkedId is the RadioButton selected
						if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.artist) {
							setSecondLine("artist");
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.composer) {
							setSecondLine("composer");
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.album_artist) {
							setSecondLine("album-artist");
						}
					}catch (Exception ex){}
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();	}catch (Exception ex){}
	}

	/**
	 * Chooser for the third line with seven options at even children 0..12, in the order year,
	 * year_tracks, year_tracks_duration, year_genre, tracks, tracks_genre, genre. A stored value
	 * matching none of them leaves every button unchecked, and each change is saved immediately
	 * through setThirdLine.
	 */
	public void thirdLineTextClicked(View v){

		try {

			LinearLayout dialogLayout;
			LayoutInflater inflater = LayoutInflater.from(this);
			dialogLayout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.chooser_albums_list_third_line_text, null);

			RadioGroup rg = dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.radio_group);

			RadioButton rb1 = (RadioButton) rg.getChildAt(0);
			RadioButton rb2 = (RadioButton) rg.getChildAt(2);
			RadioButton rb3 = (RadioButton) rg.getChildAt(4);
			RadioButton rb4 = (RadioButton) rg.getChildAt(6);
			RadioButton rb5 = (RadioButton) rg.getChildAt(8);
			RadioButton rb6 = (RadioButton) rg.getChildAt(10);
			RadioButton rb7 = (RadioButton) rg.getChildAt(12);

			if(getThirdLine().equals("year")){
				rb1.setChecked(true);
			}
			else if(getThirdLine().equals("year_tracks")){
				rb2.setChecked(true);
			}
			else if(getThirdLine().equals("year_tracks_duration")){
				rb3.setChecked(true);
			}
			else if(getThirdLine().equals("year_genre")){
				rb4.setChecked(true);
			}
			else if(getThirdLine().equals("tracks")){
				rb5.setChecked(true);
			}
			else if(getThirdLine().equals("tracks_genre")){
				rb6.setChecked(true);
			}
			else if(getThirdLine().equals("genre")){
				rb7.setChecked(true);
			}

			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						// checkedId is the RadioButton selected
						if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.year) {
							setThirdLine("year");
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.year_tracks) {
							setThirdLine("year_tracks");
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.year_tracks_duration) {
							setThirdLine("year_tracks_duration");
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.year_genre) {
							setThirdLine("year_genre");
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.tracks) {
							setThirdLine("tracks");
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.tracks_genre) {
							setThirdLine("tracks_genre");
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.genre) {
							setThirdLine("genre");
						}
					}catch (Exception ex){}
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();	}catch (Exception ex){}
	}

	/**
	 * Chooser for the maximum number of text lines, with the choices limited by the page. The
	 * small list page offers only one line, the large list page offers up to three, and the other
	 * three pages offer up to two.
	 */
	public void maxLinesClicked(View v){

		try {

			LinearLayout dialogLayout;
			LayoutInflater inflater = LayoutInflater.from(this);
			dialogLayout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.chooser_max_lines_three, null);

			RadioGroup rg = dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.radio_group);

			try {
				// Children 2 and 3 are hidden on page 0, and children 4 and 5 are shown only on
				// page 2. With buttons at even positions, this leaves option 1 alone on page 0,
				// options 1..3 on page 2 and options 1..2 elsewhere.
				rg.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
				rg.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
				rg.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
				rg.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
			}catch (Exception ex){}

			try {
				// radio buttons sit at every second child of the group
				RadioButton radioButton = (RadioButton) rg.getChildAt((getMaxLines() - 1) * 2);
				radioButton.setChecked(true);
			}catch (Exception ex){}

			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						// checkedId is the RadioButton selected
						if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.one) {
							setMaxLines(1);
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.two) {
							setMaxLines(2);
						} else if (checkedId == power.amp.musicplayer.pi.audioplayer.R.id.three) {
							setMaxLines(3);
						}
					}catch (Exception ex){}
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();	}catch (Exception ex){}
	}

	/**
	 * Reads the app-wide appearance keys again on each resume, restyles the window, and recreates
	 * the activity when any value differs from the snapshot taken at creation or at the last
	 * recreate.
	 */
	public void applyPreferences(){

		try{

			theme = sharedPreferences.getInt("theme", 0);
			themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
			themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
			language = sharedPreferences.getString("language", "system");
			appFont = sharedPreferences.getInt("app_font", 0);
			appTextSize = sharedPreferences.getInt("app_text_size", 100);
			dayStartTime = sharedPreferences.getFloat("day_start_time", 8);
			dayEndTime = sharedPreferences.getFloat("day_end_time", 20);
			amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);

			// Runs before the comparison, so the window is restyled on every resume even when no
			// recreate follows.
			applyWindowStyle(this);

			// Example: theme was 0 when the activity was built and is now 1 in preferences.
			// lastTheme != theme, so the snapshot is brought up to date and recreate() builds a
			// new instance, whose onCreate reads theme 1 and applies it before inflating views.
			if(lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont
					|| !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark
					|| lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize
					|| lastDayEndTime != dayEndTime || lastAmoledInDayNight != amoledInDayNight){
				lastTheme = theme;
				lastThemeColorLight = themeColorLight;
				lastThemeColorDark = themeColorDark;
				lastDayStartTime = dayStartTime;
				lastDayEndTime = dayEndTime;
				lastAmoledInDayNight = amoledInDayNight;
				lastAppFont = appFont;
				lastLanguage = language;
				lastAppTextSize = appTextSize;
				recreate();
			}
		}catch (Exception ex){}
	}

	/**
	 * Maps the five tab views to pager positions 0..4. The pager's page-change listener then
	 * recolours the tabs, so this handler never touches the colours itself.
	 */
	public void tabLayoutClicked(View v){

		try {
			if (v.getId() == power.amp.musicplayer.pi.audioplayer.R.id.tab_item_1) {
				viewPager.setCurrentItem(0);
			} else if (v.getId() == power.amp.musicplayer.pi.audioplayer.R.id.tab_item_2) {
				viewPager.setCurrentItem(1);
			} else if (v.getId() == power.amp.musicplayer.pi.audioplayer.R.id.tab_item_3) {
				viewPager.setCurrentItem(2);
			} else if (v.getId() == power.amp.musicplayer.pi.audioplayer.R.id.tab_item_4) {
				viewPager.setCurrentItem(3);
			} else if (v.getId() == power.amp.musicplayer.pi.audioplayer.R.id.tab_item_5) {
				viewPager.setCurrentItem(4);
			}
		}catch (Exception ex){}
	}

	/**
	 * Serves the five prebuilt layouts instead of inflating a view per position. The page view
	 * itself is the key object returned from instantiateItem.
	 */
	public class SettingsPagerAdapter extends PagerAdapter {

		String[] titles;
		int pageCount;

		/**
		 * count is the page total reported to the pager. titles are stored as given.
		 */
		public SettingsPagerAdapter(int count, String[] titles) {
			pageCount = count;
			this.titles = titles ;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = null;

			// The layout was inflated with no parent in onCreate, so it can be attached here.
			// destroyItem detaches it again, which lets the same view be added back later. A
			// position outside 0..4 would yield null and fail in addView.
			view = getPageView(position);

			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check, which matches instantiateItem returning the page view itself as its
			// key.
			return view == ((View) object);
		}

		/**
		 * Maps pager positions 0..4 to the page layouts; any other value returns null.
		 */
		public View getPageView(int position) {
			View v = null;

			if (position == 0) {
				v = smallListLayout;
			}
			else if (position == 1) {
				v = mediumListLayout;
			}
			else if (position == 2) {
				v = largeListLayout;
			}
			else if (position == 3) {
				v = mediumGridLayout;
			}
			else if (position == 4) {
				v = largeGridLayout;
			}

			return v;
		}
	}

	/**
	 * Loads every per-layout setting for slots 1..5 from PreferencesService, sets the checkboxes
	 * named below, and then installs the adapter and the page listener. It needs
	 * preferencesService, which the binding chain sets before MainService connects and calls this.
	 */
	public void populatePages(){

		try{

			firstLineSmallList = preferencesService.getArtistAlbumsFirstLineText(1);
			firstLineMediumList = preferencesService.getArtistAlbumsFirstLineText(2);
			firstLineLargeList = preferencesService.getArtistAlbumsFirstLineText(3);
			firstLineMediumGrid = preferencesService.getArtistAlbumsFirstLineText(4);
			firstLineLargeGrid = preferencesService.getArtistAlbumsFirstLineText(5);

			secondLineSmallList = preferencesService.getArtistAlbumsSecondLineText(1);
			secondLineMediumList = preferencesService.getArtistAlbumsSecondLineText(2);
			secondLineLargeList  = preferencesService.getArtistAlbumsSecondLineText(3);
			secondLineMediumGrid = preferencesService.getArtistAlbumsSecondLineText(4);
			secondLineLargeGrid = preferencesService.getArtistAlbumsSecondLineText(5);

			thirdLineSmallList = preferencesService.getArtistAlbumsThirdLineText(1);
			thirdLineMediumList = preferencesService.getArtistAlbumsThirdLineText(2);
			thirdLineLargeList = preferencesService.getArtistAlbumsThirdLineText(3);
			thirdLineMediumGrid = preferencesService.getArtistAlbumsThirdLineText(4);
			thirdLineLargeGrid = preferencesService.getArtistAlbumsThirdLineText(5);

			maxLinesSmallList  = preferencesService.getArtistAlbumsMaxLines(1);
			maxLinesMediumList = preferencesService.getArtistAlbumsMaxLines(2);
			maxLinesLargeList = preferencesService.getArtistAlbumsMaxLines(3);
			maxLinesMediumGrid = preferencesService.getArtistAlbumsMaxLines(4);
			maxLinesLargeGrid  = preferencesService.getArtistAlbumsMaxLines(5);

			showIndexSmallList = preferencesService.isArtistAlbumsShowIndex(1);
			showIndexMediumList = preferencesService.isArtistAlbumsShowIndex(2);
			showIndexLargeList = preferencesService.isArtistAlbumsShowIndex(3);
			showIndexMediumGrid = preferencesService.isArtistAlbumsShowIndex(4);
			showIndexLargeGrid = preferencesService.isArtistAlbumsShowIndex(5);

			showImageSmallList = preferencesService.isArtistAlbumsShowImage(1);
			showImageMediumList = preferencesService.isArtistAlbumsShowImage(2);
			showImageLargeList = preferencesService.isArtistAlbumsShowImage(3);
			showImageMediumGrid = preferencesService.isArtistAlbumsShowImage(4);
			showImageLargeGrid = preferencesService.isArtistAlbumsShowImage(5);

			imageClickableSmallList = preferencesService.isArtistAlbumsImageClickable(1);
			imageClickableMediumList = preferencesService.isArtistAlbumsImageClickable(2);
			imageClickableLargeList = preferencesService.isArtistAlbumsImageClickable(3);
			imageClickableMediumGrid = preferencesService.isArtistAlbumsImageClickable(4);
			imageClickableLargeGrid = preferencesService.isArtistAlbumsImageClickable(5);

			extendedTitleSmallList = preferencesService.isArtistAlbumsExtendedTitle(1);
			extendedTitleMediumList = preferencesService.isArtistAlbumsExtendedTitle(2);
			extendedTitleLargeList = preferencesService.isArtistAlbumsExtendedTitle(3);
			extendedTitleMediumGrid = preferencesService.isArtistAlbumsExtendedTitle(4);
			extendedTitleLargeGrid = preferencesService.isArtistAlbumsExtendedTitle(5);

			((CheckBox)smallListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexSmallList);
			((CheckBox)mediumListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexMediumList);
			((CheckBox)largeListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexLargeList);
			((CheckBox)mediumGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
			((CheckBox)largeGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_index_checkbox)).setChecked(showIndexLargeGrid);

			((CheckBox)mediumListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_image_checkbox)).setChecked(showImageMediumList);
			((CheckBox)largeListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.show_image_checkbox)).setChecked(showImageLargeList);

			((CheckBox)mediumListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
			((CheckBox)largeListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);

			((CheckBox)mediumListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
			((CheckBox)largeListLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
			((CheckBox)mediumGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
			((CheckBox)largeGridLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_title_checkbox)).setChecked(extendedTitleLargeGrid);

		}catch (Exception ex){}

		// Sits outside the try block, so the pager still gets its adapter when a read above fails.
		// The count of 5 matches the five positions that getPageView maps.
		pagerAdapter = new SettingsPagerAdapter(5, new String[]{getString(power.amp.musicplayer.pi.audioplayer.R.string.small_list), getString(power.amp.musicplayer.pi.audioplayer.R.string.medium_list), getString(power.amp.musicplayer.pi.audioplayer.R.string.large_list), getString(power.amp.musicplayer.pi.audioplayer.R.string.medium_grid), getString(power.amp.musicplayer.pi.audioplayer.R.string.large_grid)});
		viewPager.setAdapter(pagerAdapter);
		// page change listener; refreshes the tab highlight
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int value) {

			}

			@Override
			public void onPageSelected(int value) {
				updateTabColors();
			}
		});

		try {
			// With five pages, a limit of 4 keeps every page attached, so swiping never detaches
			// and re-adds the shared layouts.
			viewPager.setOffscreenPageLimit(4);
		}catch (Exception ex){}

	}

	/**
	 * Gives the current page's tab the selected text colour and the z_view_bk21 background, gives
	 * the other four tabs the normal colour and z_view_bk22, and calls requestChildFocus on the
	 * selected tab's parent. A pager position outside 0..4 changes nothing.
	 */
	public void updateTabColors(){

		try {

			TextView tabText1 = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.tab_item_1);
			TextView tabText2 = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.tab_item_2);
			TextView tabText3 = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.tab_item_3);
			TextView tabText4 = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.tab_item_4);
			TextView tabText5 = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.tab_item_5);

			if(viewPager.getCurrentItem() == 0){
				tabText1.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutSelectedTxtColor));
				tabText2.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText3.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText4.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText5.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText1.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk21);
				tabText2.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText3.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText4.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText5.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText1.getParent().requestChildFocus(tabText1, tabText1);
			}
			else if(viewPager.getCurrentItem() == 1){
				tabText2.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutSelectedTxtColor));
				tabText1.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText3.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText4.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText5.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText2.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk21);
				tabText1.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText3.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText4.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText5.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText2.getParent().requestChildFocus(tabText2, tabText2);
			}
			else if(viewPager.getCurrentItem() == 2){
				tabText3.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutSelectedTxtColor));
				tabText1.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText2.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText4.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText5.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText3.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk21);
				tabText1.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText2.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText4.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText5.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText3.getParent().requestChildFocus(tabText3, tabText3);
			}
			else if(viewPager.getCurrentItem() == 3){
				tabText4.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutSelectedTxtColor));
				tabText1.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText2.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText3.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText5.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText4.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk21);
				tabText1.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText2.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText3.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText5.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText4.getParent().requestChildFocus(tabText4, tabText4);
			}
			else if(viewPager.getCurrentItem() == 4){
				tabText5.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutSelectedTxtColor));
				tabText1.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText2.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText3.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText4.setTextColor(getColor(power.amp.musicplayer.pi.audioplayer.R.color.tabLayoutTxtColor));
				tabText5.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk21);
				tabText1.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText2.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText3.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText4.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk22);
				tabText5.getParent().requestChildFocus(tabText5, tabText5);
			}
		}catch (Exception ex){}
	}

	/**
	 * Second link of the startup chain, reached only after the preferences connection has bound
	 * MainService.
	 */
	ServiceConnection mainServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder binder) {
			try {
				MainService.LocalBinder b = (MainService.LocalBinder) binder;
				mainService = b.getService();
				mainServiceBound = true;
				// Registers this activity for the PlaylistListener events. onDestroy removes it
				// again.
				mainService.addListener(ActivitySettingsListsArtistAlbums.this);
			}catch (Exception ex){}

			// Sits outside the binder try, so the pages are filled even if the cast or the
			// listener registration failed.
			populatePages();

			try {
				// The stored list type is 1-based, so subtracting 1 gives the page; for example, 3
				// selects page 2, the large list. Selecting a different page fires onPageSelected,
				// which recolours the tabs.
				viewPager.setCurrentItem(mainService.getArtistAlbumsListType()-1);
			}catch (Exception ex){}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mainServiceBound = false;
		}
	};

	/**
	 * First link of the chain. Only after this service is available is MainService started and
	 * bound, which guarantees preferencesService is already set when the main connection calls
	 * populatePages.
	 */
	ServiceConnection preferencesServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder binder) {

			try {

				PreferencesService.LocalBinder b = (PreferencesService.LocalBinder) binder;
				preferencesService = b.getService();
				preferencesServiceBound = true;
			}catch (Exception ex){}

			try {
				mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
				// Started as well as bound, so the service keeps running after this activity
				// unbinds in onDestroy.
				startForegroundService(mainServiceIntent);
				bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
			}catch (Exception ex){}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			preferencesServiceBound = false;
		}
	};

	/**
	 * Saves a first-line choice into the current page's slot and caches it in that page's field. A
	 * pager position outside 0..4 saves nothing.
	 */
	public void setFirstLine(String firstLine){

		try{
			if(viewPager.getCurrentItem() == 0) {
				firstLineSmallList = firstLine;
				preferencesService.setArtistAlbumsFirstLineText(1, firstLineSmallList);
			}
			else if(viewPager.getCurrentItem() == 1) {
				firstLineMediumList = firstLine;
				preferencesService.setArtistAlbumsFirstLineText(2, firstLineMediumList);
			}
			else if(viewPager.getCurrentItem() == 2) {
				firstLineLargeList = firstLine;
				preferencesService.setArtistAlbumsFirstLineText(3, firstLineLargeList);
			}
			else if(viewPager.getCurrentItem() == 3) {
				firstLineMediumGrid = firstLine;
				preferencesService.setArtistAlbumsFirstLineText(4, firstLineMediumGrid);
			}
			else if(viewPager.getCurrentItem() == 4) {
				firstLineLargeGrid  = firstLine;
				preferencesService.setArtistAlbumsFirstLineText(5, firstLineLargeGrid);
			}
		}catch (Exception ex){}
	}

	/**
	 * Reads the current page's value from the service rather than from the cached field. Returns
	 * "" when the pager position matches no page. Exceptions are not caught here and propagate to
	 * the calling handler.
	 */
	public String getFirstLine(){

		String firstLine = "";

		if(viewPager.getCurrentItem() == 0)
			firstLine = preferencesService.getArtistAlbumsFirstLineText(1);
		else if(viewPager.getCurrentItem() == 1)
			firstLine = preferencesService.getArtistAlbumsFirstLineText(2);
		else if(viewPager.getCurrentItem() == 2)
			firstLine = preferencesService.getArtistAlbumsFirstLineText(3);
		else if(viewPager.getCurrentItem() == 3)
			firstLine = preferencesService.getArtistAlbumsFirstLineText(4);
		else if(viewPager.getCurrentItem() == 4)
			firstLine = preferencesService.getArtistAlbumsFirstLineText(5);

		return firstLine;
	}

	/**
	 * Saves a second-line choice into the current page's slot and its cached field. Positions
	 * outside 0..4 are ignored.
	 */
	public void setSecondLine(String secondLine){

		try{

			if(viewPager.getCurrentItem() == 0) {
				secondLineSmallList = secondLine;
				preferencesService.setArtistAlbumsSecondLineText(1, secondLineSmallList);
			}
			else if(viewPager.getCurrentItem() == 1) {
				secondLineMediumList = secondLine;
				preferencesService.setArtistAlbumsSecondLineText(2, secondLineMediumList);
			}
			else if(viewPager.getCurrentItem() == 2) {
				secondLineLargeList = secondLine;
				preferencesService.setArtistAlbumsSecondLineText(3, secondLineLargeList);
			}
			else if(viewPager.getCurrentItem() == 3) {
				secondLineMediumGrid = secondLine;
				preferencesService.setArtistAlbumsSecondLineText(4, secondLineMediumGrid);
			}
			else if(viewPager.getCurrentItem() == 4) {
				secondLineLargeGrid = secondLine;
				preferencesService.setArtistAlbumsSecondLineText(5, secondLineLargeGrid);
			}
		}catch (Exception ex){}
	}

	/**
	 * Reads the current page's second-line key from the service. Returns "" when no page matches,
	 * and lets exceptions reach the caller.
	 */
	public String getSecondLine(){

		String secondLine = "";

		if(viewPager.getCurrentItem() == 0)
			secondLine = preferencesService.getArtistAlbumsSecondLineText(1);
		else if(viewPager.getCurrentItem() == 1)
			secondLine = preferencesService.getArtistAlbumsSecondLineText(2);
		else if(viewPager.getCurrentItem() == 2)
			secondLine = preferencesService.getArtistAlbumsSecondLineText(3);
		else if(viewPager.getCurrentItem() == 3)
			secondLine = preferencesService.getArtistAlbumsSecondLineText(4);
		else if(viewPager.getCurrentItem() == 4)
			secondLine = preferencesService.getArtistAlbumsSecondLineText(5);

		return secondLine;
	}

	/**
	 * Saves a third-line choice into the current page's slot and its cached field. Positions
	 * outside 0..4 are ignored.
	 */
	public void setThirdLine(String thirdLine){

		try{

			if(viewPager.getCurrentItem() == 0) {
				thirdLineSmallList = thirdLine;
				preferencesService.setArtistAlbumsThirdLineText(1, thirdLineSmallList);
			}
			else if(viewPager.getCurrentItem() == 1) {
				thirdLineMediumList = thirdLine;
				preferencesService.setArtistAlbumsThirdLineText(2, thirdLineMediumList);
			}
			else if(viewPager.getCurrentItem() == 2) {
				thirdLineLargeList = thirdLine;
				preferencesService.setArtistAlbumsThirdLineText(3, thirdLineLargeList);
			}
			else if(viewPager.getCurrentItem() == 3) {
				thirdLineMediumGrid = thirdLine;
				preferencesService.setArtistAlbumsThirdLineText(4, thirdLineMediumGrid);
			}
			else if(viewPager.getCurrentItem() == 4) {
				thirdLineLargeGrid = thirdLine;
				preferencesService.setArtistAlbumsThirdLineText(5, thirdLineLargeGrid);
			}
		}catch (Exception ex){}
	}

	/**
	 * Reads the current page's third-line key from the service. Returns "" when no page matches,
	 * and lets exceptions reach the caller.
	 */
	public String getThirdLine(){

		String thirdLine = "";

		if(viewPager.getCurrentItem() == 0)
			thirdLine = preferencesService.getArtistAlbumsThirdLineText(1);
		else if(viewPager.getCurrentItem() == 1)
			thirdLine = preferencesService.getArtistAlbumsThirdLineText(2);
		else if(viewPager.getCurrentItem() == 2)
			thirdLine = preferencesService.getArtistAlbumsThirdLineText(3);
		else if(viewPager.getCurrentItem() == 3)
			thirdLine = preferencesService.getArtistAlbumsThirdLineText(4);
		else if(viewPager.getCurrentItem() == 4)
			thirdLine = preferencesService.getArtistAlbumsThirdLineText(5);

		return thirdLine;
	}

	/**
	 * Saves a line count of 1..3 from the chooser into the current page's slot and its cached
	 * field. Positions outside 0..4 are ignored.
	 */
	public void setMaxLines(int maxLines){

		try{
			if(viewPager.getCurrentItem() == 0) {
				maxLinesSmallList = maxLines;
				preferencesService.setArtistAlbumsMaxLines(1, maxLinesSmallList);
			}
			else if(viewPager.getCurrentItem() == 1) {
				maxLinesMediumList = maxLines;
				preferencesService.setArtistAlbumsMaxLines(2, maxLinesMediumList);
			}
			else if(viewPager.getCurrentItem() == 2) {
				maxLinesLargeList = maxLines;
				preferencesService.setArtistAlbumsMaxLines(3, maxLinesLargeList);
			}
			else if(viewPager.getCurrentItem() == 3) {
				maxLinesMediumGrid = maxLines;
				preferencesService.setArtistAlbumsMaxLines(4, maxLinesMediumGrid);
			}
			else if(viewPager.getCurrentItem() == 4) {
				maxLinesLargeGrid  = maxLines;
				preferencesService.setArtistAlbumsMaxLines(5, maxLinesLargeGrid);
			}
		}catch (Exception ex){}
	}

	public int getMaxLines(){

		// Stays 0 when no page matches, which maxLinesClicked turns into a negative child index
		// and so skips preselection.
		int maxLines = 0;

		if(viewPager.getCurrentItem() == 0)
			maxLines = preferencesService.getArtistAlbumsMaxLines(1);
		else if(viewPager.getCurrentItem() == 1)
			maxLines = preferencesService.getArtistAlbumsMaxLines(2);
		else if(viewPager.getCurrentItem() == 2)
			maxLines = preferencesService.getArtistAlbumsMaxLines(3);
		else if(viewPager.getCurrentItem() == 3)
			maxLines = preferencesService.getArtistAlbumsMaxLines(4);
		else if(viewPager.getCurrentItem() == 4)
			maxLines = preferencesService.getArtistAlbumsMaxLines(5);

		return maxLines;
	}

	/**
	 * Asks MainService to refresh its notification, then closes the screen. If the service is not
	 * connected, the refresh fails quietly and finish still runs.
	 */
	public void backButtonClicked(View v){

		try {
			mainService.refreshNotification();
		}catch (Exception ex){}
		finish();
	}

	/**
	 * Same notification refresh as the back button in the layout, then the default back handling
	 * closes the activity.
	 */
	@Override
	public void onBackPressed(){

		try {
			mainService.refreshNotification();
		}catch (Exception ex){}
		super.onBackPressed();
	}

	/**
	 * Applies theme, locale, font and text size before super.onCreate and setContentView, so the
	 * views inflated afterwards use them. Each value read is also copied into its last* snapshot
	 * so that applyPreferences sees no change on the first resume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A failure anywhere in this block skips the rest of the styling, but the activity still
		// builds its views below.
		try{

			
			sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
	
			language = sharedPreferences.getString("language", "system");
			lastLanguage = language;
			appFont = sharedPreferences.getInt("app_font", 0);
			lastAppFont = appFont;
			appTextSize = sharedPreferences.getInt("app_text_size", 100);
			lastAppTextSize = appTextSize;
			theme = sharedPreferences.getInt("theme", 0);
			lastTheme = theme;
			themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
			lastThemeColorLight = themeColorLight;
			themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
			lastThemeColorDark = themeColorDark;
			dayStartTime = sharedPreferences.getFloat("day_start_time", 8);
			lastDayStartTime = dayStartTime;
			dayEndTime = sharedPreferences.getFloat("day_end_time", 20);
			lastDayEndTime = dayEndTime;
			amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
			lastAmoledInDayNight = amoledInDayNight;

			// The returned index picks the window background that applyWindowStyle sets on each
			// resume.
			backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
			MediaUtils.setAppLocale(this, language);
			MediaUtils.applyFontStyle(this, appFont);
			MediaUtils.applyTextSizeStyle(this, appTextSize);

		}catch (Exception ex){}

		super.onCreate(savedInstanceState);

		setContentView(power.amp.musicplayer.pi.audioplayer.R.layout.activity_settings_lists_artist_albums);

		rootLayout = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.root);
		headerLayout = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header);

		layoutInflater = LayoutInflater.from(this);
		// Each page is inflated once with no parent so the pager adapter can attach it later.
		// findViewById on these layouts already works before they are attached, which
		// populatePages relies on.
		smallListLayout = (LinearLayout) layoutInflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_settings_list1, null);
		mediumListLayout = (LinearLayout) layoutInflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_settings_list2, null);
		largeListLayout = (LinearLayout) layoutInflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_settings_list3, null);
		mediumGridLayout = (LinearLayout) layoutInflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_settings_list4, null);
		largeGridLayout = (LinearLayout) layoutInflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_settings_list5, null);
		viewPager = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.viewpager);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Starts the binding chain only while MainService is not bound, then checks the appearance
	 * settings again before calling super.onResume.
	 */
	@Override
	public void onResume() {

		try{

			if(!mainServiceBound){
				preferencesServiceIntent = new Intent(this, PreferencesService.class);
				// Started and then bound with BIND_AUTO_CREATE. Its connection continues the chain
				// by binding MainService.
				startForegroundService(preferencesServiceIntent);
				bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}catch (Exception ex){}

		applyPreferences();

		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		try {
			// Makes getIntent return the newest intent when this running activity is reused.
			this.setIntent(intent);
		}catch (Exception ex){}
		super.onNewIntent(intent);
	}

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

		// Unbinding a connection that was never bound throws, and each catch absorbs that, so
		// onDestroy always reaches super.onDestroy.
		try {
			// The main connection is released even if the main service has not connected yet;
			// the preferences one on its own below.
			if (mainServiceBound) {

				// Runs only if MainService connected, since mainService is null before that.
				mainService.removeListener(ActivitySettingsListsArtistAlbums.this);
			}
			unbindService(mainServiceConnection);
			mainServiceBound = false;
		}catch (Exception ex){}
		try {
			// Released in its own try block, so a failure while unbinding MainService does not
			// stop this unbind.
			unbindService(preferencesServiceConnection);
			preferencesServiceBound = false;
		}catch (Exception ex){}
		super.onDestroy();
	}
}
