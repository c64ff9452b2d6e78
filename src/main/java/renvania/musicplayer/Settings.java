/*
 * Shows and edits the music player's settings screen. At creation it reads stored preferences and
 * fills in the labels and checkboxes. Once the bound MainService connects, it loads the equalizer,
 * hide-clips, ignored-folder and headphone/audio-focus values from that service. The startup
 * screen, quit button and keep-screen-on choices are written to the "mysettings" preferences; the
 * equalizer, hide-clips and headphone/audio-focus choices are pushed to the service instead.
 * onStart starts and binds the service and onStop unbinds it, while the connected flag decides
 * when the 100 ms poll timer and onResume may call the service. The background comes from the
 * "themesettings" index or from a custom wallpaper file that the image picker copies onto external
 * storage.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

public class Settings
		extends android.support.v7.app.AppCompatActivity
{
	/**
	 * Fires pollTask every 100 ms from the end of onCreate and is cancelled in onDestroy; its
	 * thread is not the UI thread.
	 */
	Timer								pollTimer;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the timer thread run
	 * where views may be touched.
	 */
	Handler								handler;
	TimerTask pollTask;
	Typeface typeface;
	/**
	 * True only from the end of onServiceConnected until onStop or onServiceDisconnected; the poll
	 * task and onResume call the service only while it is set.
	 */
	boolean connected = false;
	/**
	 * Set right after bindService is called; onStop unbinds only when it is set, so unbindService
	 * is never called without an earlier bind.
	 */
	boolean bound = false;
	/**
	 * Assigned in onServiceConnected. The setters and toggles call it inside try blocks, so before
	 * a connection the call throws and the rest of that method is skipped.
	 */
	MainService service;
	/**
	 * navIntent is rebuilt on each navigation click, so its flags never carry over between
	 * targets.
	 */
	Intent serviceIntent, navIntent;
	TextView headerText, startupScreenLabel, startupScreenValue,
			headsetControlsLabel, equalizerLabel, equalizerValue,
			hideClipsLabel, hideClipsValue, keepScreenOnLabel, ignoreFoldersLabel,
			ignoreFoldersValue, pauseOnHeadphonesLabel, resumeOnHeadphonesLabel,
			pauseOnAudioFocusLabel, resumeOnAudioFocusLabel, backgroundWallpaperLabel,
			backgroundWallpaperValue, themesLabel;
	CheckBox quitCheckBox, keepScreenOnCheckBox, pauseOnHeadphonesCheckBox,
			resumeOnHeadphonesCheckBox, pauseOnAudioFocusCheckBox,
			resumeOnAudioFocusCheckBox;
	/**
	 * settingsPrefs is the "mysettings" file that holds the startup screen, quit and
	 * keep-screen-on keys; themePrefs is only read here, by applyTheme.
	 */
	SharedPreferences settingsPrefs, themePrefs;
	/**
	 * Shared editor; every write below is followed by commit, which writes synchronously on the UI
	 * thread.
	 */
	SharedPreferences.Editor settingsEditor;
	/**
	 * Parallel arrays indexed by themeIndex 0 to 2, so theme 1 pairs background z_bk_2 with header
	 * z_h_2.
	 */
	int[] backgroundImages = { R.drawable.z_bk_1, R.drawable.z_bk_2,
			R.drawable.z_bk_3 }, headerImages = { R.drawable.z_h_1, R.drawable.z_h_2,
					R.drawable.z_h_3 };
	/**
	 * 0 to 2 picks a built-in theme, -1 picks the custom wallpaper file, and any other value falls
	 * back to theme 0.
	 */
	int themeIndex = 0;
	ScrollView scrollView;
	ImageView backImage, backgroundWallpaperImage;
	LinearLayout rootLayout, headerLayout;
	/**
	 * One of six keys (songs, albums, artists, genres, playlists, folders); each maps to a label
	 * string and to a radio child index 0 to 5.
	 */
	String startupScreen = "songs";
	/**
	 * The false initializer is overwritten in onCreate, where the stored value defaults to true.
	 */
	boolean quitEnabled = false, quitRequested = false;
	/**
	 * equalizerChoice 1 or 2 and hideClipsSeconds 0, 30, 60, 120 or 180 are the only values with
	 * labels; the initial 2 seconds matches none of them until the service supplies a value.
	 */
	int equalizerChoice = 0, hideClipsSeconds = 2;
	boolean keepScreenOn = false;
	int ignoredFolderCount = 0;
	/**
	 * Local copies of the service's flags. They are overwritten in onServiceConnected, and each
	 * toggle flips the copy before telling the service.
	 */
	boolean pauseOnHeadphones = true, resumeOnHeadphones = false,
			pauseOnAudioFocus = false, resumeOnAudioFocus = true;
	boolean albumArtPending = false;
	Bitmap albumArt;
	int albumIndex = 0;
	/**
	 * Poll state. Starting at -1 with the sentinel URI makes the first poll after connecting load
	 * art, unless the service reports the same id and URI.
	 */
	long trackId = -1;
	Uri currentUri;
	
	/** 1. Set the startup screen */
	public void setStartupScreen(String requestedScreen)
	{
		try
		{
			// The field changes before any lookup, so it keeps the new key even if a later step
			// throws.
			startupScreen = requestedScreen;
			// An unrecognised key leaves the label as it was but is still saved below.
			if (startupScreen.equals("songs"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.songs));
			}
			else if (startupScreen.equals("albums"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.albums));
			}
			else if (startupScreen.equals("artists"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.artists));
			}
			else if (startupScreen.equals("genres"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.genres));
			}
			else if (startupScreen.equals("playlists"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.playlists));
			}
			else if (startupScreen.equals("folders"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.folders));
			}
			settingsEditor.putString("startupscreen", startupScreen);
			settingsEditor.commit();
		}
		catch (Exception e)
		{}
	}
	
	/** 2. Set requested equalizer */
	public void setEqualizer(int fromWhere)
	{
		try
		{
			equalizerChoice = fromWhere;
			// The service is updated before the label. With no connection this throws, which
			// leaves equalizerChoice changed but the label and the service unchanged.
			service.setEqualizer(equalizerChoice);
			if (equalizerChoice==1)
			{
				equalizerValue.setText(getResources().getString(
						R.string.poweraudio_equalizer));
			}
			else if (equalizerChoice==2)
			{
				equalizerValue.setText(getResources().getString(
						R.string.system_equalizer));
			}
		}
		catch (Exception e)
		{}
	}
	
	/** 3. To set hide clips seconds */
	public void setHideClipsSeconds(int seconds)
	{
		try
		{
			hideClipsSeconds = seconds;
			// Same order as setEqualizer: a missing service leaves the field changed but the label
			// stale.
			service.setHideClipsSeconds(hideClipsSeconds);
			if (hideClipsSeconds==0)
			{
				hideClipsValue.setText(getResources().getString(
						R.string.off));
			}
			else if (hideClipsSeconds==30)
			{
				hideClipsValue.setText(getResources().getString(
						R.string.seconds_30));
			}
			else if (hideClipsSeconds==60)
			{
				hideClipsValue.setText(getResources().getString(
						R.string.seconds_60));
			}
			else if (hideClipsSeconds==120)
			{
				hideClipsValue.setText(getResources().getString(
						R.string.seconds_120));
			}
			else if (hideClipsSeconds==180)
			{
				hideClipsValue.setText(getResources().getString(
						R.string.seconds_180));
			}
		}
		catch (Exception e)
		{}
	}
	
	/** 4. To open an image picker for the wallpaper */
	public void openWallpaperPicker()
	{
		Intent pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pictureActionIntent.setType("image/*");
		// The picked image returns through onActivityResult under request code 999.
		startActivityForResult(pictureActionIntent, 999);
	}
	
	/** 5. To apply theme */
	public void applyTheme()
	{
		try
		{
			// Re-read on every onResume, so a theme chosen in the Themes activity shows on return.
			themeIndex = themePrefs.getInt("theme", 0);
			if (themeIndex>=0&&themeIndex<3)
			{
				backImage.setImageResource(backgroundImages[themeIndex]);
				headerLayout.setBackgroundResource(headerImages[themeIndex]);
			}
			else if (themeIndex==-1)
			{
				// Custom theme: when the file is missing, the background and header are left as
				// they were.
				File customImageFile = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/.poweraudio/customwall.png");
				if (customImageFile.exists())
				{
					Bitmap bitmapImage = BitmapFactory
							.decodeFile(customImageFile.getAbsolutePath());
					Drawable d = new BitmapDrawable(bitmapImage);
					backImage.setImageDrawable(d);
					// The custom wallpaper always pairs with the first header image.
					headerLayout.setBackgroundResource(headerImages[0]);
				}
			}
			else
			{
				backImage.setImageResource(backgroundImages[0]);
				headerLayout.setBackgroundResource(headerImages[0]);
			}
		}
		catch (Exception e)
		{}
	}
	
	/** 6. To receive the image picked as wallpaper */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// Only a successful pick with code 999 is handled; a cancelled pick produces no toast.
			if (requestCode==999&&resultCode==RESULT_OK)
			{
				if (null!=data)
				{
					ContentResolver cr = getContentResolver();
					Uri uri = data.getData();
					// Copies the picked content 1024 bytes at a time into a fixed file, replacing
					// any earlier wallpaper. A failure to open either side, such as a missing
					// directory, lands in the catch and shows the toast.
					InputStream in = cr.openInputStream(uri);
					String imageSaveFileName = Environment
							.getExternalStorageDirectory().toString()
							+ "/.poweraudio/customwall.png";
					OutputStream out = new FileOutputStream(imageSaveFileName);
					byte[] buffer = new byte[1024];
					int read;
					while ((read = in.read(buffer))!=-1)
					{
						out.write(buffer, 0, read);
					}
					out.close();
					in.close();
					// Only the preview in this row changes; themePrefs is not written, so
					// applyTheme shows the file only when the stored theme index is -1.
					File customImageFile = new File(Environment
							.getExternalStorageDirectory().toString()
							+ "/.poweraudio/customwall.png");
					if (customImageFile.exists())
					{
						Bitmap bitmapImage = BitmapFactory
								.decodeFile(customImageFile.getAbsolutePath());
						backgroundWallpaperImage.setImageBitmap(bitmapImage);
					}
				}
				else
				{
					// A successful result that carries no data intent is reported with the same
					// toast as a failure.
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.unable_to_choose_wallpaper),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(),
					getResources()
							.getString(R.string.unable_to_choose_wallpaper),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 7. Handles back button click */
	@Override
	public void onBackPressed()
	{
		try
		{
			boolean requested = quitRequested;
		}
		catch (Exception e)
		{}
		super.onBackPressed();
	}
	
	/** 8. To change background wallpaper */
	public void onBackgroundWallpaperClicked(View v)
	{
		try
		{
			// openWallpaperPicker can throw when no activity handles the intent; the catch makes
			// the click do nothing in that case.
			openWallpaperPicker();
		}
		catch (Exception e)
		{}
	}
	
	/** A. Creates activity */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		try
		{
			// Sentinel that the poll task compares against. When the service's URI has this same
			// string, the poll loads art by getAlbumId instead of from the URI.
			currentUri = Uri.parse("one://one");
		}
		catch (Exception e)
		{}
		// 1. Views
		rootLayout = (LinearLayout) findViewById(R.id.root);
		headerLayout = (LinearLayout) findViewById(R.id.header);
		backImage = (ImageView) findViewById(R.id.back_img);
		headerText = (TextView) findViewById(R.id.headertxt);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// 2. To read shared preference settings
		try
		{
			// Preferences are read before step 6 fills the views. keepScreenOn is read once here,
			// so it decides the window flag for this whole instance.
			settingsPrefs = getApplicationContext().getSharedPreferences(
					"mysettings", Context.MODE_PRIVATE);
			settingsEditor = settingsPrefs.edit();
			startupScreen = settingsPrefs.getString("startupscreen", "songs");
			quitEnabled = settingsPrefs.getBoolean("quitenabled", true);
			keepScreenOn = settingsPrefs.getBoolean("keepscreenon", false);
			themePrefs = getApplicationContext().getSharedPreferences(
					"themesettings", Context.MODE_PRIVATE);
		}
		catch (Exception e)
		{}
		// 3. To keep screen on if requested
		try
		{
			if (keepScreenOn)
			{
				// The flag is only ever added here; nothing in this activity clears it.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		catch (Exception e)
		{}
		// 4. Views
		try
		{
			// All lookups and the typeface calls share one try, so a failing cast skips every
			// remaining lookup and the font setup.
			startupScreenLabel = (TextView) findViewById(R.id.startupscreentxt);
			startupScreenValue = (TextView) findViewById(R.id.startupscreentxt2);
			headsetControlsLabel = (TextView) findViewById(R.id.headsetcontrolstxt);
			quitCheckBox = (CheckBox) findViewById(R.id.quitbuttoncheckbox);
			equalizerLabel = (TextView) findViewById(R.id.equalizertousetxt);
			equalizerValue = (TextView) findViewById(R.id.equalizertousetxt2);
			hideClipsLabel = (TextView) findViewById(R.id.hideclipstxt);
			hideClipsValue = (TextView) findViewById(R.id.hideclipstxt2);
			keepScreenOnLabel = (TextView) findViewById(R.id.keepscreenontxt);
			keepScreenOnCheckBox = (CheckBox) findViewById(R.id.keepscreenoncheckbox);
			ignoreFoldersLabel = (TextView) findViewById(R.id.ignorefolderstxt);
			ignoreFoldersValue = (TextView) findViewById(R.id.ignorefolderstxt2);
			pauseOnHeadphonesLabel = (TextView) findViewById(R.id.pauseonheadphonestxt);
			resumeOnHeadphonesLabel = (TextView) findViewById(R.id.resumeonheadphonestxt);
			pauseOnHeadphonesCheckBox = (CheckBox) findViewById(R.id.pauseonheadphonescheckbox);
			resumeOnHeadphonesCheckBox = (CheckBox) findViewById(R.id.resumeonheadphonescheckbox);
			pauseOnAudioFocusLabel = (TextView) findViewById(R.id.pauseonaudiofocustxt);
			resumeOnAudioFocusLabel = (TextView) findViewById(R.id.resumeonaudiofocustxt);
			pauseOnAudioFocusCheckBox = (CheckBox) findViewById(R.id.pauseonaudiofocuscheckbox);
			resumeOnAudioFocusCheckBox = (CheckBox) findViewById(R.id.resumeonaudiofocuscheckbox);
			backgroundWallpaperLabel = (TextView) findViewById(R.id.backgroundwallpapertxt);
			backgroundWallpaperValue = (TextView) findViewById(R.id.backgroundwallpapertxt2);
			backgroundWallpaperImage = (ImageView) findViewById(R.id.backgroundwallpaperimg);
			themesLabel = (TextView) findViewById(R.id.themestxt);
			// 5. To set typeface
			typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
			headerText.setTypeface(typeface);
			startupScreenLabel.setTypeface(typeface);
			startupScreenValue.setTypeface(typeface);
			headsetControlsLabel.setTypeface(typeface);
			equalizerLabel.setTypeface(typeface);
			equalizerValue.setTypeface(typeface);
			hideClipsLabel.setTypeface(typeface);
			hideClipsValue.setTypeface(typeface);
			keepScreenOnLabel.setTypeface(typeface);
			ignoreFoldersLabel.setTypeface(typeface);
			ignoreFoldersValue.setTypeface(typeface);
			pauseOnHeadphonesLabel.setTypeface(typeface);
			resumeOnHeadphonesLabel.setTypeface(typeface);
			pauseOnAudioFocusLabel.setTypeface(typeface);
			resumeOnAudioFocusLabel.setTypeface(typeface);
			backgroundWallpaperLabel.setTypeface(typeface);
			backgroundWallpaperValue.setTypeface(typeface);
			themesLabel.setTypeface(typeface);
		}
		catch (Exception e)
		{}
		// 6. To set values
		try
		{
			// Same key-to-label mapping as setStartupScreen, but nothing is saved.
			if (startupScreen.equals("songs"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.songs));
			}
			else if (startupScreen.equals("albums"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.albums));
			}
			else if (startupScreen.equals("artists"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.artists));
			}
			else if (startupScreen.equals("genres"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.genres));
			}
			else if (startupScreen.equals("playlists"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.playlists));
			}
			else if (startupScreen.equals("folders"))
			{
				startupScreenValue.setText(getResources().getString(
						R.string.folders));
			}
			// The equalizer, hide-clips and headphone rows are not filled here; they wait for
			// onServiceConnected.
			quitCheckBox.setChecked(quitEnabled);
			keepScreenOnCheckBox.setChecked(keepScreenOn);
		}
		catch (Exception e)
		{}
		// 7. To set, if any wallpaper already exists
		try
		{
			// Shows the previously saved custom wallpaper, if any, in the settings row on open.
			File customImageFile = new File(Environment
					.getExternalStorageDirectory().toString()
					+ "/.poweraudio/customwall.png");
			if (customImageFile.exists())
			{
				Bitmap bitmapImage = BitmapFactory
						.decodeFile(customImageFile.getAbsolutePath());
				backgroundWallpaperImage.setImageBitmap(bitmapImage);
			}
		}
		catch (Exception e)
		{}
		// A.1 Set timer
		pollTimer = new Timer();
		handler = new Handler();
		pollTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Posting moves the connected check, the service calls and the bitmap decoding
				// from the timer thread onto the main thread.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (connected)
						{
							try
							{
								// A change in either the track id or the URI string triggers a
								// reload; unchanged polls do nothing.
								if (trackId!=service.getTrackId()||!currentUri.toString()
										.equals(service.getCurrentUri().toString()))
								{
									albumArtPending = false;
									// The id and URI are stored before decoding, so a later
									// exception such as a null scheme is not retried on the next
									// poll.
									trackId = service.getTrackId();
									currentUri = service.getCurrentUri();
									// Content URIs read art from the media store's albumart table,
									// file URIs read the embedded picture, and any other scheme
									// leaves albumArt unchanged.
									if (!currentUri.toString().equals("one://one"))
									{
										if (currentUri.getScheme().equals("content"))
										{
											Uri sArtworkUri = Uri
													.parse("content://media/external/audio/albumart");
											ContentResolver res = getContentResolver();
											BitmapFactory.Options options = new BitmapFactory.Options();
											// A sample size of 1 decodes at full resolution.
											options.inSampleSize = 1;
											Uri uri = ContentUris.withAppendedId(
													sArtworkUri,
													service.getCurrentAlbumId());
											try
											{
												InputStream in = res
														.openInputStream(uri);
												albumArt = BitmapFactory.decodeStream(
														in, null, options);
												in.close();
											}
											catch (Exception e)
											{
												// A missing art row or an unreadable stream clears
												// albumArt, so art from the previous track does not
												// linger.
												albumArt = null;
											}
										}
										else if (currentUri.getScheme()
												.equals("file"))
										{
											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inSampleSize = 1;
											MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
											try
											{
												// A failed setDataSource is ignored; it is the null
												// picture that follows which ends in albumArt being
												// null.
												mediaMetadataRetriever
														.setDataSource(currentUri.getPath());
											}
											catch (Exception e)
											{}
											// If the track has no embedded picture this is null,
											// and reading its length throws inside the try below,
											// which sets albumArt to null.
											byte[] albumArtBytes = mediaMetadataRetriever
													.getEmbeddedPicture();
											// The retriever is released before decoding, since the
											// bytes are already copied out.
											mediaMetadataRetriever.release();
											try
											{
												albumArt = BitmapFactory.decodeByteArray(
														albumArtBytes, 0,
														albumArtBytes.length,
														options);
											}
											catch (Exception e)
											{
												albumArt = null;
											}
										}
									}
									else
									{
										// Sentinel URI branch: uses getAlbumId rather than
										// getCurrentAlbumId for the artwork row.
										Uri sArtworkUri = Uri
												.parse("content://media/external/audio/albumart");
										ContentResolver res = getContentResolver();
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inSampleSize = 1;
										Uri uri = ContentUris.withAppendedId(
												sArtworkUri,
												service.getAlbumId());
										try
										{
											InputStream in = res.openInputStream(uri);
											albumArt = BitmapFactory.decodeStream(
													in, null, options);
											in.close();
										}
										catch (Exception e)
										{
											albumArt = null;
										}
									}
								}
							}
							catch (Exception e)
							{}
						}
					}
				});
			}
		};
		// No initial delay, then one check every 100 ms for the life of the activity.
		pollTimer.schedule(pollTask, 0, 100);
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops future runs; a runnable already posted to the handler can still run once.
		pollTimer.cancel();
		super.onDestroy();
	}
	
	/** 1. To choose equalizer to use */
	public void onEqualizerToUseClicked(View v)
	{
		try
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated with a null parent, so the RadioGroup becomes the dialog's whole content
			// view.
			final RadioGroup equalizerGroup = (RadioGroup) inflater.inflate(
					R.layout.eqtousechooser, null);
			android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(
					this);
			alert.setTitle(getResources().getString(R.string.equalizer_to_use));
			alert.setView(equalizerGroup);
			final android.support.v7.app.AlertDialog dialog = alert.show();
			try
			{
				// Pre-checks the current choice before the listener is attached, so this does not
				// call setEqualizer or close the dialog. Choice 1 maps to child 0 and choice 2 to
				// child 1.
				if (equalizerChoice==1)
				{
					((RadioButton) equalizerGroup.getChildAt(0)).setChecked(true);
				}
				else if (equalizerChoice==2)
				{
					((RadioButton) equalizerGroup.getChildAt(1)).setChecked(true);
				}
			}
			catch (Exception e)
			{}
			// Attached after the dialog is shown and pre-checked; from here on, any tap applies
			// the choice at once.
			equalizerGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId)
						{
							try
							{
								if (checkedId==R.id.eliteeq)
								{
									setEqualizer(1);
								}
								else if (checkedId==R.id.systemeq)
								{
									setEqualizer(2);
								}
								// The dialog closes even when the checked id matches neither
								// button.
								dialog.cancel();
							}
							catch (Exception e)
							{}
						}
					});
		}
		catch (Exception e)
		{}
	}
	
	/** 2. To navigate to headset controls */
	public void onHeadsetControlsClicked(View v)
	{
		try
		{
			navIntent = new Intent(getApplicationContext(),
					Settings_headset.class);
			try
			{
				// Together with overridePendingTransition in onPause, this suppresses the
				// transition animation.
				navIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			catch (Exception e)
			{}
			startActivity(navIntent);
		}
		catch (Exception e)
		{}
	}
	
	/** 3. To choose hide clips shorter than settings */
	public void onHideClipsClicked(View v)
	{
		try
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			final RadioGroup hideClipsGroup = (RadioGroup) inflater.inflate(
					R.layout.hideclipschooser, null);
			android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(
					this);
			alert.setTitle(getResources().getString(R.string.hide_clips_shorter_than));
			alert.setView(hideClipsGroup);
			final android.support.v7.app.AlertDialog dialog = alert.show();
			try
			{
				// Maps seconds to child positions: 0 to 0, 30 to 1, 60 to 2, 120 to 3, 180 to 4.
				// Other values leave nothing checked.
				if (hideClipsSeconds==0)
				{
					((RadioButton) hideClipsGroup.getChildAt(0)).setChecked(true);
				}
				else if (hideClipsSeconds==30)
				{
					((RadioButton) hideClipsGroup.getChildAt(1)).setChecked(true);
				}
				else if (hideClipsSeconds==60)
				{
					((RadioButton) hideClipsGroup.getChildAt(2)).setChecked(true);
				}
				else if (hideClipsSeconds==120)
				{
					((RadioButton) hideClipsGroup.getChildAt(3)).setChecked(true);
				}
				else if (hideClipsSeconds==180)
				{
					((RadioButton) hideClipsGroup.getChildAt(4)).setChecked(true);
				}
			}
			catch (Exception e)
			{}
			// Set after the pre-check for the same reason as in the equalizer chooser.
			hideClipsGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId)
						{
							try
							{
								if (checkedId==R.id.off)
								{
									setHideClipsSeconds(0);
								}
								else if (checkedId==R.id.seconds_30)
								{
									setHideClipsSeconds(30);
								}
								else if (checkedId==R.id.seconds_60)
								{
									setHideClipsSeconds(60);
								}
								else if (checkedId==R.id.seconds_120)
								{
									setHideClipsSeconds(120);
								}
								else if (checkedId==R.id.seconds_180)
								{
									setHideClipsSeconds(180);
								}
								dialog.cancel();
							}
							catch (Exception e)
							{}
						}
					});
		}
		catch (Exception e)
		{}
	}
	
	/** 4. To navigate to Ignore Folders menu */
	public void onIgnorefoldersClicked(View v)
	{
		try
		{
			// The count shown for ignored folders refreshes in onResume when this activity
			// returns.
			navIntent = new Intent(getApplicationContext(), IgnoreFolders.class);
			try
			{
				navIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			catch (Exception e)
			{}
			startActivity(navIntent);
		}
		catch (Exception e)
		{}
	}
	
	/** 5. To control keep screen on feature */
	public void onKeepScreenOnClicked(View v)
	{
		try
		{
			// Only the saved preference and the checkbox change; the window flag is applied in
			// onCreate, so the current window keeps its state.
			keepScreenOn = !keepScreenOn;
			keepScreenOnCheckBox.setChecked(keepScreenOn);
			settingsEditor.putBoolean("keepscreenon", keepScreenOn);
			settingsEditor.commit();
		}
		catch (Exception e)
		{}
	}
	
	/** 6. To handle pause */
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// Zero resources mean no exit animation when another activity covers this one.
			overridePendingTransition(0, 0);
		}
		catch (Exception e)
		{}
	}
	
	/** 7. To handle pause on audio focus checkbox click */
	public void onPauseOnAudioFocusClicked(View v)
	{
		try
		{
			// The local flag flips before the service call; without a connection the checkbox
			// stays as it was, and the next onServiceConnected restores the service's value.
			pauseOnAudioFocus = !pauseOnAudioFocus;
			service.setPauseOnAudioFocus(pauseOnAudioFocus);
			pauseOnAudioFocusCheckBox.setChecked(pauseOnAudioFocus);
		}
		catch (Exception e)
		{}
	}
	
	/** 8. To handle pause on headphones checkbox click */
	public void onPauseOnHeadphonesClicked(View v)
	{
		try
		{
			pauseOnHeadphones = !pauseOnHeadphones;
			service.setPauseOnHeadphones(pauseOnHeadphones);
			pauseOnHeadphonesCheckBox.setChecked(pauseOnHeadphones);
		}
		catch (Exception e)
		{}
	}
	
	/** 9. To control quit button status */
	public void onQuitButtonClicked(View v)
	{
		try
		{
			// Saved to preferences only; the service is not told.
			quitEnabled = !quitEnabled;
			quitCheckBox.setChecked(quitEnabled);
			settingsEditor.putBoolean("quitenabled", quitEnabled);
			settingsEditor.commit();
		}
		catch (Exception e)
		{}
	}
	
	/** A. To handle resume */
	@Override
	public void onResume()
	{
		// The theme is applied before super.onResume and before the connected check, so it works
		// without the service.
		applyTheme();
		super.onResume();
		try
		{
			// On the first resume the service is usually not yet connected, and the count comes
			// from onServiceConnected instead.
			if (connected)
			{
				ignoredFolderCount = service.getIgnoredFolderCount();
				ignoreFoldersValue.setText(Integer
						.toString(ignoredFolderCount)
						+ " "
						+ getResources().getString(R.string.folders_to_be_ignored));
			}
		}
		catch (Exception e)
		{}
	}
	
	/** B. To handle resume on audio focus checkbox click */
	public void onResumeOnAudioFocusClicked(View v)
	{
		try
		{
			resumeOnAudioFocus = !resumeOnAudioFocus;
			service.setResumeOnAudioFocus(resumeOnAudioFocus);
			resumeOnAudioFocusCheckBox.setChecked(resumeOnAudioFocus);
		}
		catch (Exception e)
		{}
	}
	
	/** C. To handle resume on headphones checkbox click */
	public void onResumeOnHeadphonesClicked(View v)
	{
		try
		{
			resumeOnHeadphones = !resumeOnHeadphones;
			service.setResumeOnHeadphones(resumeOnHeadphones);
			resumeOnHeadphonesCheckBox.setChecked(resumeOnHeadphones);
		}
		catch (Exception e)
		{}
	}
	
	/** D. Starts service & binds to main service */
	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			serviceIntent = new Intent(this, MainService.class);
			// On API 26 and above the service is started with startForegroundService, otherwise
			// with plain startService.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			{
				startForegroundService(serviceIntent);
			}
			else
			{
				startService(serviceIntent);
			}
			// A bind is requested only when not connected; bound is set whether or not binding
			// succeeds.
			if (!connected)
			{
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				bound = true;
			}
		}
		catch (Exception e)
		{}
	}
	
	/** E. Click on Startup Screen item from Settings menu */
	public void onStartupScreenClicked(View v)
	{
		try
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			final RadioGroup startupScreenGroup = (RadioGroup) inflater.inflate(
					R.layout.startupscreenchooser, null);
			android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(
					this);
			alert.setTitle(getResources().getString(R.string.start_screen));
			alert.setView(startupScreenGroup);
			final android.support.v7.app.AlertDialog dialog = alert.show();
			try
			{
				// Maps the six keys to children 0 to 5 in the order songs, albums, artists,
				// genres, playlists, folders.
				if (startupScreen.equals("songs"))
				{
					((RadioButton) startupScreenGroup.getChildAt(0)).setChecked(true);
				}
				else if (startupScreen.equals("albums"))
				{
					((RadioButton) startupScreenGroup.getChildAt(1)).setChecked(true);
				}
				else if (startupScreen.equals("artists"))
				{
					((RadioButton) startupScreenGroup.getChildAt(2)).setChecked(true);
				}
				else if (startupScreen.equals("genres"))
				{
					((RadioButton) startupScreenGroup.getChildAt(3)).setChecked(true);
				}
				else if (startupScreen.equals("playlists"))
				{
					((RadioButton) startupScreenGroup.getChildAt(4)).setChecked(true);
				}
				else if (startupScreen.equals("folders"))
				{
					((RadioButton) startupScreenGroup.getChildAt(5)).setChecked(true);
				}
			}
			catch (Exception e)
			{}
			// Attached after the pre-check, so opening the dialog neither saves nor closes it.
			startupScreenGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId)
						{
							try
							{
								if (checkedId==R.id.songs)
								{
									setStartupScreen("songs");
								}
								else if (checkedId==R.id.albums)
								{
									setStartupScreen("albums");
								}
								else if (checkedId==R.id.artists)
								{
									setStartupScreen("artists");
								}
								else if (checkedId==R.id.genres)
								{
									setStartupScreen("genres");
								}
								else if (checkedId==R.id.playlists)
								{
									setStartupScreen("playlists");
								}
								else if (checkedId==R.id.folders)
								{
									setStartupScreen("folders");
								}
								dialog.cancel();
							}
							catch (Exception e)
							{}
						}
					});
		}
		catch (Exception e)
		{}
	}
	
	/** F. To handle stop */
	@Override
	public void onStop()
	{
		try
		{
			if (bound)
			{
				// Unbinding happens whenever a bind was made; the flags are reset so the next
				// onStart binds again.
				bound = false;
				connected = false;
				unbindService(serviceConnection);
			}
		}
		catch (Exception e)
		{}
		super.onStop();
	}
	
	/** G. To navigate to Themes menu */
	public void onThemesClicked(View v)
	{
		try
		{
			// A new theme picked there shows through applyTheme in onResume on return.
			navIntent = new Intent(getApplicationContext(), Themes.class);
			try
			{
				navIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			catch (Exception e)
			{}
			startActivity(navIntent);
		}
		catch (Exception e)
		{}
	}
	
	/** Service connector */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder)
		{
			try
			{
				// If the cast fails, service keeps its earlier value; each block below then throws
				// on its own, yet connected still becomes true.
				MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder) iBinder;
				service = mainServiceBinder.getService();
			}
			catch (Exception e)
			{}
			// Start handling settings
			// 1. Equalizer settings
			try
			{
				// Each setting group has its own try, so one failing getter does not stop the
				// others.
				equalizerChoice = service.getEqualizerChoice();
				if (equalizerChoice==1)
				{
					equalizerValue.setText(getResources().getString(
							R.string.poweraudio_equalizer));
				}
				else if (equalizerChoice==2)
				{
					equalizerValue.setText(getResources().getString(
							R.string.system_equalizer));
				}
			}
			catch (Exception e)
			{}
			// 2. Hide clips settings
			try
			{
				hideClipsSeconds = service.getHideClipsSeconds();
				if (hideClipsSeconds==0)
				{
					hideClipsValue.setText(getResources().getString(
							R.string.off));
				}
				else if (hideClipsSeconds==30)
				{
					hideClipsValue.setText(getResources().getString(
							R.string.seconds_30));
				}
				else if (hideClipsSeconds==60)
				{
					hideClipsValue.setText(getResources().getString(
							R.string.seconds_60));
				}
				else if (hideClipsSeconds==120)
				{
					hideClipsValue.setText(getResources().getString(
							R.string.seconds_120));
				}
				else if (hideClipsSeconds==180)
				{
					hideClipsValue.setText(getResources().getString(
							R.string.seconds_180));
				}
			}
			catch (Exception e)
			{}
			// 3. Ignore folders
			try
			{
				// Shown as the count followed by the localized suffix, for example "3 " plus that
				// string.
				ignoredFolderCount = service.getIgnoredFolderCount();
				ignoreFoldersValue.setText(Integer
						.toString(ignoredFolderCount)
						+ " "
						+ getResources().getString(R.string.folders_to_be_ignored));
			}
			catch (Exception e)
			{}
			// 4. Headphone and audio focus settings
			try
			{
				pauseOnHeadphones = service.isPauseOnHeadphones();
				resumeOnHeadphones = service.isResumeOnHeadphones();
				pauseOnHeadphonesCheckBox.setChecked(pauseOnHeadphones);
				resumeOnHeadphonesCheckBox.setChecked(resumeOnHeadphones);
				pauseOnAudioFocus = service.isPauseOnAudioFocus();
				resumeOnAudioFocus = service.isResumeOnAudioFocus();
				pauseOnAudioFocusCheckBox.setChecked(pauseOnAudioFocus);
				resumeOnAudioFocusCheckBox.setChecked(resumeOnAudioFocus);
			}
			catch (Exception e)
			{}
			// Set last, so the poll task and onResume call the service only after the rows are
			// filled.
			connected = true;
			// End handling settings
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// bound stays true, so onStop still unbinds after an unexpected disconnect.
			connected = false;
		}
	};
}
