/*
 * Shows an about screen with the app version, a themed background, a grid of apps that open their
 * store listing when tapped, and a popup menu that starts email intents. onStart starts and binds
 * the player service, and onStop unbinds it. The binder callbacks set serviceBound, which a 100 ms
 * timer checks on the main thread before it asks the service for the current track. When the track
 * id or URI changes, the timer reloads album art from the media store or from the file's embedded
 * picture. onResume reapplies the theme, and onDestroy stops the timer and its pending posts.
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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

public class About extends AppCompatActivity {

	SharedPreferences settingsPrefs;
	SharedPreferences themePrefs;
	SharedPreferences.Editor prefsEditor;

	ImageView dotsButton;
	TextView headerText;
	TextView appNameText;
	TextView appVersionText;
	TextView moreByDevText;

	String versionName="";
	Typeface typeface;

	/**
	 * A value of 0 to 2 picks a built-in background, -1 picks the custom wallpaper file, and any
	 * other value falls back to entry 0.
	 */
	int themeIndex=0;

	ImageView backImage;
	LinearLayout root;
	LinearLayout header;

	ScrollView scrollView;

	Intent serviceIntent;
	MainService service;
	/**
	 * The connection callbacks set serviceBound. bindRequested is set as soon as bindService is
	 * called, so onStop unbinds even when the connection has not arrived yet.
	 */
	boolean serviceBound = false;
	boolean bindRequested = false;

	boolean keepScreenOn=false;

	Timer timer;
	Handler handler;
	TimerTask timerTask;

	boolean albumArtStale=false;
	/**
	 * These start at -1 and the sentinel URI set in onCreate, and the timer compares the service's
	 * current track against them.
	 */
	int lastIndex =0;
	long lastTrackId =-1;

	ArrayList<AppItem> items;
	AppGridAdapter adapter;
	GridView gridView;

	String[] titles;
	/**
	 * titles, packageNames and icons are parallel arrays. The loop in onCreate runs over
	 * titles.length and indexes the other two, so all three must have the same length.
	 */
	String[] packageNames={"renvania.cpu.widget","renvania.cpu.identifier.pro"};

	int[] icons ={R.drawable.cpu_widget,R.drawable.cpu_identifier};

	/**
	 * Both arrays are indexed by themeIndex, and their three entries match the 0 to 2 range
	 * checked in applyTheme.
	 */
	int[]backImageIds={R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};
	int[]headerBackgroundIds={R.drawable.z_h_1,R.drawable.z_h_2,R.drawable.z_h_3};

	Bitmap albumArt;
	Uri currentUri;


	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder ib) {

			try {
				MainService.LocalBinder binder = (MainService.LocalBinder) ib;
				service = binder.getService();
			}
			catch (Exception e){

			}
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * Expects the view's tag to be an AppTag, and a failed cast is swallowed by the outer catch.
	 * The intent is limited to the store app's package, so startActivity throws when that app is
	 * missing, and the inner catch shows the error toast.
	 */
	public void appClicked(View v){

		try {
			AppTag tag=(AppTag)v.getTag();
			String packageName=tag.packageName;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			intent.setPackage("com.android.vending");

			try{
				startActivity(intent);
			}
			catch (Exception e){
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.error),Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e){

		}
	}

	public void backClicked(View v){
		finish();
	}

	/**
	 * Example: a stored theme of 1 loads z_bk_2 and z_h_2. A theme of -1 with no wallpaper file
	 * leaves both views as they were, and a value such as 7 uses entry 0.
	 */
	public void applyTheme(){
		try {
			themeIndex = themePrefs.getInt("theme", 0);

			if (themeIndex >= 0 && themeIndex < 3) {
				backImage.setImageResource(backImageIds[themeIndex]);
				header.setBackgroundResource(headerBackgroundIds[themeIndex]);
			} else if (themeIndex == -1) {
				File file = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio/customwall.png");
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					backImage.setImageDrawable(drawable);
					header.setBackgroundResource(headerBackgroundIds[0]);
				}
			} else {
				backImage.setImageResource(backImageIds[0]);
				header.setBackgroundResource(headerBackgroundIds[0]);
			}

		}
		catch (Exception e){

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		try{
			// This URI serves as a sentinel. When the service reports the same string, the timer
			// loads art by album id instead of branching on the URI scheme.
			currentUri= Uri.parse("one://one");
		}
		catch (Exception e){

		}

		titles=new String[]{getString(R.string.cpu_widgets),getString(R.string.cpu_identifier)};

		root =(LinearLayout) findViewById(R.id.root);
		backImage=(ImageView)findViewById(R.id.back_img);

		header=(LinearLayout)findViewById(R.id.header);

		scrollView=(ScrollView)findViewById(R.id.scrollview);
		gridView=(GridView) findViewById(R.id.grid);

		try {
			themePrefs = getApplicationContext().getSharedPreferences("themesettings", MODE_PRIVATE);
			settingsPrefs = getApplicationContext().getSharedPreferences("mysettings", MODE_PRIVATE);
			prefsEditor = settingsPrefs.edit();

			// When the preference is missing, the default is false, so the keep-screen-on flag
			// below is only added when the setting is stored as true.
			keepScreenOn=settingsPrefs.getBoolean("keepscreenon",false);

		}
		catch (Exception e){

		}

		try{
			if(keepScreenOn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		catch (Exception e){

		}

		dotsButton=(ImageView)findViewById(R.id.dots);

		dotsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try{
					PopupMenu popupMenu=new PopupMenu(About.this,v);
					MenuInflater menuInflater=getMenuInflater();
					menuInflater.inflate(R.menu.popupmenu14,popupMenu.getMenu());
					popupMenu.show();

					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							try {
								// Each of the three items opens a mailto SENDTO intent whose
								// subject is a keyword, the app name and versionName. Since
								// versionName is set later in onCreate, by click time it already
								// carries the version prefix.
								if (item.getItemId()==R.id.translate) {
									try {
										Toast.makeText(About.this.getApplicationContext(), getString(R.string.please_type_your_message), Toast.LENGTH_LONG).show();
										Intent intent = new Intent(Intent.ACTION_SENDTO);
										intent.setData(Uri.parse("mailto:contact@apps.example"));
										intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Translate " + getString(R.string.app_name) + " " + versionName);
										startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(About.this.getApplicationContext(), getResources().getString(R.string.error_sending_message), Toast.LENGTH_SHORT).show();
									}
								} else if (item.getItemId()==R.id.sendfeedback) {
									try {
										Toast.makeText(About.this.getApplicationContext(), getString(R.string.please_type_your_message), Toast.LENGTH_LONG).show();
										Intent intent = new Intent(Intent.ACTION_SENDTO);
										intent.setData(Uri.parse("mailto:contact@apps.example"));
										intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback " + getString(R.string.app_name) + " " + versionName);
										startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(About.this.getApplicationContext(), getString(R.string.error_sending_message), Toast.LENGTH_SHORT).show();
									}
								} else if (item.getItemId()==R.id.report) {
									try {
										Toast.makeText(About.this.getApplicationContext(), getString(R.string.please_type_your_message), Toast.LENGTH_LONG).show();
										Intent intent = new Intent(Intent.ACTION_SENDTO);
										intent.setData(Uri.parse("mailto:contact@apps.example"));
										intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report " + getString(R.string.app_name) + " " + versionName);
										startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(About.this.getApplicationContext(), getString(R.string.error_sending_message), Toast.LENGTH_SHORT).show();
									}
								}
							}
							catch (Exception e){

								}
								// Returns false for every item, including the three handled above.
								return false;
							}
					});
				}
				catch (Exception e){

				}
			}
		});

		appNameText=(TextView)findViewById(R.id.appnametxt);
		appVersionText=(TextView)findViewById(R.id.appvertxt);
		headerText=(TextView)findViewById(R.id.headertxt);
		moreByDevText=(TextView)findViewById(R.id.morebydevtxt);

		try {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
			headerText.setTypeface(typeface);
			appNameText.setTypeface(typeface);
			appVersionText.setTypeface(typeface);
			moreByDevText.setTypeface(typeface);
		}
		catch (Exception e){

		}

		try {
			// When the package lookup fails, "1" is used. Either way, the next line prefixes the
			// localized version label, so "2.0" becomes that label, a space and "2.0".
			versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception e){
			versionName = "1";
		}
		versionName=getResources().getString(R.string.version)+" "+versionName;
		appVersionText.setText(versionName);

		// Polls the service every 100 ms and reloads the album art when the track changes
		timer=new Timer();
		// The handler is created on the main thread here. The TimerTask runs on the timer's own
		// thread and posts its work through this handler, so the service calls and bitmap decoding
		// below run on the UI thread.
		handler=new Handler();
		timerTask=new TimerTask() {
			@Override
			public void run() {

				handler.post(new Runnable() {
					@Override
					public void run() {

						if(serviceBound) {

							try {

								// Art is reloaded only when the song id or the URI string differs
								// from the last seen value, so repeated polls on the same track do
								// nothing.
								if(!(lastTrackId ==service.getSongId()) || !(currentUri.toString().equals(service.getSongUri().toString() ))){

									albumArtStale=false;

									lastTrackId =service.getSongId();
									currentUri= service.getSongUri();

									// The sentinel URI takes its art from the media store using
									// getAlbumId, content URIs use getContentAlbumId, and file
									// URIs read the embedded picture. Any other scheme leaves
									// albumArt unchanged.
									if(currentUri.toString().equals("one://one")){

										Uri sArtworkUri = Uri
												.parse("content://media/external/audio/albumart");
										ContentResolver res = getContentResolver();
										BitmapFactory.Options options = new BitmapFactory.Options();
										// A sample size of 1 decodes the image at full resolution.
										options.inSampleSize=1;

										Uri uri = ContentUris.withAppendedId(sArtworkUri,
												service.getAlbumId());

										try {
											InputStream in = res.openInputStream(uri);
											albumArt = BitmapFactory.decodeStream(in,null,options);
											in.close();
										} catch (Exception e) {
											albumArt = null;
										}

									}
									else {

										if (currentUri.getScheme().equals("content")) {

											Uri sArtworkUri = Uri
													.parse("content://media/external/audio/albumart");
											ContentResolver res = getContentResolver();
											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inSampleSize=1;

											Uri uri = ContentUris.withAppendedId(sArtworkUri,
													service.getContentAlbumId());

											try {
												InputStream in = res.openInputStream(uri);
												albumArt = BitmapFactory.decodeStream(in, null, options);
												in.close();
											} catch (Exception e) {
												albumArt = null;
											}

										} else if (currentUri.getScheme().equals("file")) {

											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inSampleSize=1;

											MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

											try{
												mediaMetadataRetriever.setDataSource(currentUri
														.getPath());
											}
											catch (Exception e){

											}

											// When the file has no embedded picture or
											// setDataSource failed, raw can be null. raw.length
											// then throws inside the try below, and albumArt
											// becomes null.
											byte[] raw = mediaMetadataRetriever.getEmbeddedPicture();

											try {
												mediaMetadataRetriever.release();
											} catch (Exception e) {

											}

											try {
												albumArt = BitmapFactory.decodeByteArray(raw, 0,
														raw.length,options);
											} catch (Exception e) {
												albumArt = null;
											}

										}

									}
								}
							}

							catch (Exception e){

							}

						}

					}
				});
			}
		};

		// The first run has no delay, and later runs repeat every 100 ms until onDestroy cancels
		// the timer.
		timer.schedule(timerTask,0,100);

		items=new ArrayList<AppItem>();

		// Builds one grid item per title, taking the icon and package at the same index.
		for(int i=0;i<titles.length;i++){
			items.add(new AppItem(icons[i],titles[i],packageNames[i]));
		}

		adapter=new AppGridAdapter(About.this,items);
		gridView.setAdapter(adapter);

	}


	@Override
	public void onPause() {
		super.onPause();

		try {
			// A transition of (0, 0) turns off the animation when this screen is paused or closed.
			overridePendingTransition(0,0);
		}
		catch (Exception e){

		}
	}

	@Override
	public void onResume() {
		// The theme is read again on every resume, so a change made on another screen shows when
		// the user comes back.
		applyTheme();
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			serviceIntent = new Intent(About.this, MainService.class);
			// From API 26 the service is started with startForegroundService, and the platform
			// then expects the service to call startForeground soon after.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}

			// Binding only happens when no connection is already recorded, which avoids a second
			// bind on the same ServiceConnection.
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		catch (Exception e){

		}
	}

	@Override
	public void onStop() {
		try
		{
			// Unbinding a connection that is not bound throws, so the flags guard the call and are
			// cleared first.
			if (serviceBound || bindRequested) {
				serviceBound = false;
				bindRequested = false;
				unbindService(serviceConnection);
			}
		}
		catch (Exception e)
		{
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			// cancel stops any further runs of the task. removeCallbacksAndMessages(null) drops
			// runnables that were already posted but have not run, so none of them touch the
			// service after destroy.
			timer.cancel();
			handler.removeCallbacksAndMessages(null);
		}
		catch (Exception e){

		}
		super.onDestroy();
	}

}
