/*
 * Lets the user find and replace text in the tag fields of many songs at once, and optionally
 * write the new tags into the audio files themselves. On resume it binds PreferencesService, whose
 * connection then starts and binds MainService. The MainService connection registers this activity
 * as a listener, copies the option fields into the check boxes and loads the song list. okClicked
 * validates the input and showConfirmDialog asks for confirmation; when files are to be edited, a
 * MediaStore write request must be granted first, and onActivityResult then opens the waiting
 * dialog. showWaitingDialog runs a SongFilterTask that edits the matching songs, rewrites their
 * files through a temporary copy, records the edits with MusicFileStore and hands the result back
 * to MainService on the UI thread.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MusicFileStore;

import app.model.PlaylistListener;
import app.model.Song;
import app.model.Track;

import app.task.SongFilterTask;
import app.task.ListCopyRunnable;

import text.util.StringUtils;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

public class ActivityEditTagsAdvanced extends BaseActivity implements PlaylistListener
  {
  	TextView waitingText;
  	EditText targetEdit;
  	EditText replacementEdit;
  	CheckBox caseSensitiveBox;
  	CheckBox editFileAlsoBox;
  	CheckBox replaceInExcludedFilesBox;
  	CheckBox replaceInTitleBox;
  	CheckBox replaceInArtistBox;
  	CheckBox replaceInAlbumBox;
  	CheckBox replaceInComposerBox;
  	CheckBox replaceInAlbumArtistBox;
  	CheckBox replaceInGenreBox;
  	RadioGroup matchModeGroup;
  	LinearLayout rootLayout;
  	LinearLayout headerLayout;
  	MainService mainService;
  	/**
  	 * Songs the task searches. loadTracks rebuilds this list from either the full song list or the
  	 * regular track list, depending on replaceInExcludedFiles; it stays null until MainService
  	 * connects.
  	 */
  	ArrayList<Song> tracks;
  	PreferencesService preferencesService;
  	Intent mainServiceIntent;
  	Intent preferencesServiceIntent;
  	/**
  	 * The bound flags decide in onResume whether to bind again, and in onDestroy which connections
  	 * to unbind.
  	 */
  	boolean mainServiceBound=false;
	boolean preferencesServiceBound=false;
	/**
	 * playing and currentSongId are refreshed from MainService by the timer set up in onCreate;
	 * the first tick that reads a different id replaces the -2 start value.
	 */
	boolean playing=false;
	long currentSongId=-2;
	Timer timer;
	TimerTask timerTask;
	Handler handler;
	SongFilterTask tagEditTask;
	SharedPreferences settings;
  	/**
  	 * Option values kept in step with the check boxes and radio group by their listeners, and read
  	 * when the task is built. These defaults are also what the boxes are set to once MainService
  	 * connects.
  	 */
  	boolean caseSensitive=false;
  	boolean containsMatch=true;
  	boolean replaceInExcludedFiles=false;
  	boolean replaceInTitle=true;
  	boolean replaceInArtist=true;
  	boolean replaceInAlbum=true;
	boolean replaceInComposer=true;
	boolean replaceInAlbumArtist=true;
	boolean replaceInGenre=true;
  	boolean editFileAlso=true;
  	/**
  	 * Each appearance setting has a last* copy taken in onCreate; applyPreferences compares fresh
  	 * values against these copies to decide whether to recreate.
  	 */
  	String language;
  	String lastLanguage;
  	int appFont;
  	int lastAppFont;
  	int appTextSize;
  	int lastAppTextSize;
  	int theme=0;
  	int lastTheme=0;
  	int themeColorLight=0;
  	int lastThemeColorLight=0;
  	int themeColorDark=0;
  	int lastThemeColorDark=0;
  	float dayStartTime;
  	float lastDayStartTime;
  	float dayEndTime;
  	float lastDayEndTime;
  	boolean amoledInDayNight;
  	boolean lastAmoledInDayNight;
  	/**
  	 * Window backgrounds. backgroundIndex, returned by MediaUtils.applyAutoTheme in onCreate,
  	 * selects one of them in applyWindowStyle, so it must stay within 0..2.
  	 */
  	int[] backgroundDrawables={R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};
  	int backgroundIndex=0;
    boolean reserved=false;
  	
  	/**
  	 * Runs only after preferencesServiceConnection has bound MainService, so the views found in
  	 * onCreate already exist and can be set here.
  	 */
  	ServiceConnection mainServiceConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) 
	        {  
				try
				{
					mainService = ((MainService.LocalBinder)binder).getService();
		    		mainServiceBound=true;
		    		// Registering as a listener lets onShuffleChanged close this screen; onDestroy
		    		// removes the listener again.
		    		mainService.addListener(ActivityEditTagsAdvanced.this);
	        	}
	        	catch (Exception ee){}
				
				try
	        	{
		    		// setChecked fires the listeners from onCreate only when a box's state
		    		// actually changes, and they write the same values back. The excluded-files
		    		// listener also reloads tracks when it fires.
		    		caseSensitiveBox.setChecked(caseSensitive);
		    		editFileAlsoBox.setChecked(editFileAlso);
		    		replaceInExcludedFilesBox.setChecked(replaceInExcludedFiles);
		    		replaceInTitleBox.setChecked(replaceInTitle);
		    		replaceInArtistBox.setChecked(replaceInArtist);
		    		replaceInAlbumBox.setChecked(replaceInAlbum);
		    		replaceInComposerBox.setChecked(replaceInComposer);
					replaceInAlbumArtistBox.setChecked(replaceInAlbumArtist);
					replaceInGenreBox.setChecked(replaceInGenre);
		    		// The layout must put the contains button first in the group, because index 0
		    		// is checked when containsMatch is true and index 1 otherwise.
		    		if(!containsMatch)
		    			((RadioButton)matchModeGroup.getChildAt(1)).setChecked(true);
		    		else
		    			((RadioButton)matchModeGroup.getChildAt(0)).setChecked(true);
				}
	        	catch (Exception ee){}
				// Loaded here because mainService is usable only from this point;
				// requestMediaWritePermission and the task both read tracks.
				loadTracks();
			}
			
			@Override
	        public void onServiceDisconnected(ComponentName name) 
	        {  
				mainServiceBound=false;
			}
	};
	
	/**
	 * Binding MainService is chained behind this connection, so MainService is started only after
	 * PreferencesService connects.
	 */
	ServiceConnection preferencesServiceConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) 
	        {  
				try
	        	{
					preferencesService = ((PreferencesService.LocalBinder)binder).getService();
					preferencesServiceBound=true;
		        }
	        	catch (Exception ee){}
				
				try
	        	{
					// Starting MainService as a foreground service, not only binding it, keeps it
					// running after this activity unbinds in onDestroy.
					mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
					startForegroundService(mainServiceIntent); 
					bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
				}
				catch (Exception ee){}
		      }
			
			@Override
	        public void onServiceDisconnected(ComponentName name) 
	        {  
				preferencesServiceBound=false;
			}
	};
	
	/**
	 * Builds one content URI for each song with a positive MediaStore id and asks the system for
	 * write access to all of them in a single consent dialog; the answer arrives in
	 * onActivityResult. Songs with id 0 or below get no URI, and if no song qualifies the consent
	 * step is skipped and the task starts directly.
	 */
	private void requestMediaWritePermission() 
  	{
  	   List<Uri> uriList = new ArrayList<Uri>();
  	   for(int j=0;j<tracks.size();j++)
       {
		  if(tracks.get(j).getId() > 0)
  	   	   	uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tracks.get(j).getId()));
       }
  	   if(uriList.size() > 0)
  	   {
  	      // Create a write request
  	      PendingIntent pi = MediaStore.createWriteRequest(getContentResolver(), uriList);
  	      // Send the intent using startIntentSenderForResult(...)
  		  try 
		  {
		 	// Request code 1240 must match the case handled in onActivityResult.
		 	startIntentSenderForResult(pi.getIntentSender(), 1240, null, 0, 0, 0);
		  }
		  catch (Exception ee)
		  {
		  }
  	   }
  	   else
  	   {
  		  showWaitingDialog();
  	   }
  	}
  	
  	/**
  	 * Called on every resume. It rereads the appearance settings, reapplies the window colors and
  	 * background, and recreates the activity when any value differs from its last* copy, so that
  	 * onCreate applies the new theme, font, locale or size. The last* copies are updated before
  	 * recreate, so a later call does not recreate again for the same change.
  	 */
  	public void applyPreferences()
  	{
	  	try
	  	{
		  	theme = settings.getInt("theme", 0);
		  	themeColorLight = settings.getInt("theme_color_light", 0);
			themeColorDark = settings.getInt("theme_color_dark", 0);
	        language = settings.getString("language", "system");
	        appFont = settings.getInt("app_font", 0);
	        appTextSize = settings.getInt("app_text_size", 100);
	        dayStartTime = settings.getFloat("day_start_time", 8f);
			dayEndTime = settings.getFloat("day_end_time", 20f);
			amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode",false);
	        applyWindowStyle(this);
	        // For example, if theme_color_dark moved from 0 to 3 while another screen was open,
	        // the next resume sees 0 != 3 and recreates.
	        if(lastTheme !=theme
			        ||lastThemeColorLight !=themeColorLight
	        		||lastAppFont != appFont
					|| !lastLanguage.equals(language)
					|| lastThemeColorDark !=themeColorDark
					|| lastDayStartTime != dayStartTime
	        		|| lastAppTextSize != appTextSize
					|| lastDayEndTime != dayEndTime
					|| lastAmoledInDayNight != amoledInDayNight
					)
	        {
	        	lastTheme=theme;
	        	lastThemeColorLight=themeColorLight;
				lastThemeColorDark=themeColorDark;
				lastDayStartTime= dayStartTime;
				lastDayEndTime= dayEndTime;
				lastAmoledInDayNight=amoledInDayNight;
	        	lastAppFont=appFont;
	        	lastLanguage=language;
	        	lastAppTextSize=appTextSize;
	        	recreate();
	        }
	  	}
	  	catch(Exception ee){}	
  	}
  		
	/**
	 * Opens a non-cancelable progress dialog and starts the tag edit as a SongFilterTask built
	 * from the current text, options and tracks. The dialog's only button asks the task to cancel,
	 * which the file-writing loop checks before each song. Songs already written keep their
	 * changes, and the in-memory replacement and the edit record still cover every matched song.
	 */
	public void showWaitingDialog()
	{
		try
		{
			LinearLayout alertLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_edit_tags_waiting, null);
			waitingText = (TextView)alertLayout.findViewById(R.id.txt1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(alertLayout);
			builder.setCancelable(false);
			
			builder.setNegativeButton(getResources().getString(R.string.cancel_process), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(tagEditTask !=null)
						tagEditTask.cancel();	
				}
			});
	    	 
			AlertDialog dialog = builder.show();
			// Created on the UI thread, so runnables posted from the task update the dialog and
			// views there.
			Handler uiHandler = new Handler();
			tagEditTask = new SongFilterTask(getApplicationContext(), targetEdit.getText().toString(),
			replacementEdit.getText().toString(), caseSensitive, containsMatch, replaceInExcludedFiles, editFileAlso,
			replaceInTitle, replaceInArtist, replaceInAlbum, replaceInComposer, replaceInAlbumArtist, replaceInGenre, tracks)
			{
				@Override
				public void run()
				{
					// First pass: collect the songs that matchesFilter accepts for the query. An
					// exception ends collection and keeps whatever was gathered so far.
					ArrayList<Song> tracksToEdit=new ArrayList<Song>();
					boolean success=true;
					try
					{
						for(int j=0;j<results.size();j++)
						{
							if(matchesFilter((Song)results.get(j),query))
								tracksToEdit.add((Song)results.get(j));
						}
					}
					catch(Exception ee){}
					try
					{
						for(int j=0;j<tracksToEdit.size();j++)
						{
							// Six field indices are tried for each song; isFilterEnabled decides
							// which of them the replacement touches.
							for(int k=0;k<6;k++)
							{
								if(isFilterEnabled(k))
								{
									String currentValue=tracksToEdit.get(j).getField(k);
									// Contains mode replaces every occurrence. For example, with
									// case matched, title "Love Love" with query "Love" and
									// replacement "Hate" becomes "Hate Hate".
									if(matchContains)
									{
										if(matchCase)
											currentValue=currentValue.replace(query,replacement);
										else
											currentValue=StringUtils.replaceIgnoreCase(currentValue,query,replacement);
									}
									else
									{
										// Equals mode replaces only a whole-field match. With case
										// ignored, genre "ROCK" and query "rock" becomes the
										// replacement, while "Rock Ballad" is left as it is.
										if(matchCase)
										{
											if(currentValue.equals(query))
												currentValue=replacement;
										}
										else
										{
											if(currentValue.equalsIgnoreCase(query))
												currentValue=replacement;
										}
									}
									// Written back even when unchanged, so setField runs for every
									// enabled index.
									tracksToEdit.get(j).setField(k,currentValue);
								}
								
							}
						}
					}
					catch(Exception ee){}
					try
					{
						// One temporary file is reused for every song, and its name depends only
						// on the extension, for example tmp.mp3 in the music_player folder under
						// the app's files directory.
						String tempPath=context.getFilesDir().getPath() + "/" + "music_player" + "/";
						TagOptionSingleton.getInstance().setAndroid(true);
						// cancelled is checked before each song, so cancelling lets the current
						// song finish first.
						for(int j=0;j<tracksToEdit.size() && !cancelled;j++)
						{
							try
							{
								// For the third of twelve songs, the progress reads as the
								// editing_tags text followed by 3/12.
								final String progressText=getString(R.string.editing_tags)+(j+1)+"/"+tracksToEdit.size();
								uiHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										showWaitingMessage(progressText);
									}
								});
							}
							catch(Exception ee){}
							// A failure while copying, tagging or writing one song marks the whole
							// run unsuccessful, but the loop moves on to the next song.
							try
							{
								// Files are written only when editing files was chosen and the
								// song has a MediaStore id; other songs get only the in-memory and
								// recorded change.
								if(writeToFile && tracksToEdit.get(j).getId() > 0)
								{
									File finalFile = new File(tempPath  + "tmp" + "." + tracksToEdit.get(j).getFileExtension());
									Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,tracksToEdit.get(j).getId());
								 	byte[] buffer = new byte[1024];
								 	int length;
									// The original audio is copied out of MediaStore into the
									// temporary file because the tag library reads and writes a
									// File, not a content URI.
									try (OutputStream myOutput = new FileOutputStream(finalFile);
										InputStream ins= context.getContentResolver().openInputStream(trackUri))
									{
								 	while ((length = ins.read(buffer))>0)
								 	{
								 		myOutput.write(buffer, 0, length);
								 	}
								 	myOutput.flush();
								 	myOutput.close();
								 	ins.close();
									}
								 	// All six tag fields are rewritten from the song's current
								 	// values, not only those whose replacement was enabled; a file
								 	// without a tag gets a default one created.
								 	AudioFile f = AudioFileIO.read(finalFile);
									Tag tag = f.getTagOrCreateAndSetDefault();
									tag.setField(FieldKey.TITLE,tracksToEdit.get(j).getTitle());
									tag.setField(FieldKey.ALBUM,tracksToEdit.get(j).getAlbum());
									tag.setField(FieldKey.ARTIST,tracksToEdit.get(j).getArtistNames());
									tag.setField(FieldKey.GENRE,tracksToEdit.get(j).getGenre());
									tag.setField(FieldKey.COMPOSER,tracksToEdit.get(j).getComposer());
									tag.setField(FieldKey.ALBUM_ARTIST,tracksToEdit.get(j).getAlbumArtist());
									f.setTag(tag);
									AudioFileIO.write(f);
									// Copies the tagged temp file back over the original. Mode
									// "wt" truncates first, so a shorter result leaves no old
									// bytes at the end.
									try (InputStream inputStream=new FileInputStream(finalFile);
										OutputStream outputStream=context.getContentResolver().openOutputStream(trackUri, "wt"))
									{
									buffer = new byte[1024];
								 	while ((length = inputStream.read(buffer))>0)
								 	{
								 		outputStream.write(buffer, 0, length);
								 	}
								 	outputStream.flush();
								 	outputStream.close();
								 	inputStream.close();
									}
								}
							}
							catch(Exception ee){success=false;}
						}
					}
					catch(Exception ee){}
					try
					{
						// Merges into the stored edit list. For each edited id the first stored
						// entry with that id is dropped, then a fresh Track is appended for each
						// edited song, so a song edited again replaces its earlier record instead
						// of doubling it. Track number and year are stored as strings.
						ArrayList<Track> currentTrackList=MusicFileStore.readEditTags(context);
						for(int j=0;j<tracksToEdit.size();j++)
						{
							for(int k=0;k<currentTrackList.size();k++)
							{
								if(tracksToEdit.get(j).getId()==currentTrackList.get(k).getId())
								{
									currentTrackList.remove(k);
									break;
								}
							}
						}
						for(int j=0;j<tracksToEdit.size();j++)
							currentTrackList.add(new Track(tracksToEdit.get(j).getId(),
							tracksToEdit.get(j).getTitle(), tracksToEdit.get(j).getArtistNames(),
							tracksToEdit.get(j).getComposer(), tracksToEdit.get(j).getAlbumArtist(),
							tracksToEdit.get(j).getAlbum(), Integer.toString(tracksToEdit.get(j).getTrackNumber()),
							tracksToEdit.get(j).getGenre(),Integer.toString(tracksToEdit.get(j).getYear()),""));

						MusicFileStore.writeEditTags(context, currentTrackList);
					}
					catch(Exception ee){}
					// Back on the UI thread. The runnable is built from success and the edited
					// songs; its enabled flag gates the success toast, and items go to MainService
					// before the screen closes.
					uiHandler.post(new ListCopyRunnable(success,tracksToEdit)
					{
						@Override
						public void run()
						{
							try
							{
								dialog.cancel();
							}
							catch(Exception ee){}
							try
							{
								if(enabled)
									mainService.showToast(getApplicationContext(),getString(R.string.edited_tags_successfully),Toast.LENGTH_SHORT);
							}
							catch(Exception ee){}
							mainService.updateTrackMetadata(items);
							finish();
						}

					});
				}
			};
			// From here on, the task's run() drives the rest of the work, ending in finish().
			tagEditTask.start();	
		}
		catch(Exception ee){}
	}
	
	/**
	 * Always builds a fresh list, so toggling the excluded-files option never leaves songs from
	 * the other source behind. If mainService is not bound yet, the call fails quietly and leaves
	 * an empty list.
	 */
	public void loadTracks()
	{
		try
		{
			tracks=new ArrayList<Song>();
			if(replaceInExcludedFiles)
				tracks.addAll(mainService.getSongList());
			else
				tracks.addAll(mainService.getTracks());
		}
		catch(Exception ee){}
	}
	
  	/**
  	 * waitingText is null until showWaitingDialog inflates its layout, so progress posted before
  	 * then is dropped.
  	 */
  	public void showWaitingMessage(String txt)
  	{
  		try
  		{
  			if(waitingText!=null)
  				waitingText.setText(txt);
  		}
  		catch(Exception ee){}
  	}
  	
  	/**
  	 * Takes the activity as a parameter but uses this activity's backgroundIndex; applyPreferences
  	 * calls it on each resume.
  	 */
  	public void applyWindowStyle(Activity activity)
  	{
  		try 
  		{
  			Window window1 = activity.getWindow();
			window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
  		    window1.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
  		    window1.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
  		    window1.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
  		} 
  		catch (Exception ee) 
  		{
  		}
  	}
  	
  	/**
  	 * The yes button chooses the path: without file edits the task starts right away; with file
  	 * edits the MediaStore permission request comes first.
  	 */
  	public void showConfirmDialog()
	{
		try 
		{
		    LinearLayout alertLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_edit_tags_advanced, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setView(alertLayout);
	        builder.setCancelable(false);
	        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() 
	        {
	            @Override
	              public void onClick(DialogInterface dialog, int which) 
	              {
	            	   if(!editFileAlso)
	            			showWaitingDialog();
					   else
					   		requestMediaWritePermission();
				      }
	        });
		        
	        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
	        {
	            @Override
	              public void onClick(DialogInterface dialog, int which) 
	              {
	                    dialog.cancel();
	               }
	        });
	        builder.show(); 
		}
		catch(Exception ee){}
	}
  	
  	/**
  	 * Any shuffle change reported by MainService closes this screen; the other listener callbacks
  	 * do nothing.
  	 */
  	@Override
    public void onShuffleChanged(boolean shuffle) 
	{
		finish();
	}

	@Override
    public void onRepeatChanged(boolean repeat){}
	
	@Override
    public void onLoopChanged(boolean loop){}
	
	@Override
	public void onSortChanged(String sortOrder){}
  	
	public void backButtonClicked(View view)
  	{
  		finish();
  	}
  	
  	public void cancelClicked(View view)
	{
  		finish();
	}
  	
  	/**
  	 * Checks run in order, and each failed check stops with a toast: empty target, target equal to
  	 * the replacement (which would change nothing), and no field selected. The confirmation is
  	 * shown only when all three pass. Text is not trimmed, so a single space counts as a target.
  	 */
  	public void okClicked(View view)
	{
  		String targetStr=targetEdit.getText().toString();
  		String replacementStr=replacementEdit.getText().toString();
  		if(targetStr.isEmpty())
  		{
  			try
  			{
  				mainService.showToast(getApplicationContext(),getString(R.string.empty_field),Toast.LENGTH_SHORT);
  			}
  			catch(Exception ee){}
  			return;
  		}
  		
  		if(targetStr.equals(replacementStr))
  		{
  			try
  			{
  				mainService.showToast(getApplicationContext(),getString(R.string.same_target_and_replacement_words),Toast.LENGTH_SHORT);
  			}
  			catch(Exception ee){}
  			return;
  		}
  		
  		if(!replaceInTitle && !replaceInArtist && !replaceInAlbum && !replaceInComposer && !replaceInAlbumArtist && !replaceInGenre)
  		{
  			try
  			{
  				mainService.showToast(getApplicationContext(),getString(R.string.please_select_at_least_one_option),Toast.LENGTH_SHORT);
  			}
  			catch(Exception ee){}
  			return;
  		}
  		
  		showConfirmDialog();
	}
  	
  	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
  	{
	  	super.onActivityResult(requestCode, resultCode, data);
	  	// Only request 1240, the MediaStore write request, is handled; any result other than
	  	// RESULT_OK leaves the form open.
	  	switch (requestCode)
	  	{
	  		case 1240:
  				if (resultCode == Activity.RESULT_OK)
  				{
	 	   			try
	 		   		{
	 		   			showWaitingDialog();
		 	   		}
		 	   		catch (Exception ignored){}
  		   		}
  		   		break;
  		   }
  		 }

	/**
	 * Appearance settings are read and applied before super.onCreate and setContentView, so the
	 * theme, locale, font and text size take effect on the inflated layout. Each last* copy starts
	 * equal to its value, so the first applyPreferences does not recreate.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			settings=this.getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
			language = settings.getString("language", "system");
	        lastLanguage=language;
			appFont = settings.getInt("app_font", 0);
	        lastAppFont=appFont;
			appTextSize = settings.getInt("app_text_size", 100);
	        lastAppTextSize=appTextSize;
			theme = settings.getInt("theme", 0);
			lastTheme=theme;
			themeColorLight = settings.getInt("theme_color_light", 0);
			lastThemeColorLight=themeColorLight;
			themeColorDark = settings.getInt("theme_color_dark", 0);
			lastThemeColorDark=themeColorDark;
			dayStartTime = settings.getFloat("day_start_time", 8f);
			lastDayStartTime= dayStartTime;
			dayEndTime = settings.getFloat("day_end_time", 20f);
			lastDayEndTime= dayEndTime;
			amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode",false);
			lastAmoledInDayNight=amoledInDayNight;
			backgroundIndex=MediaUtils.applyAutoTheme(this,theme,dayStartTime,dayEndTime,themeColorLight,themeColorDark,amoledInDayNight);
			MediaUtils.setAppLocale(this,language);
			MediaUtils.applyFontStyle(this,appFont);
			MediaUtils.applyTextSizeStyle(this,appTextSize);
	    }
		catch(Exception ee){}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edit_tags_advanced);
		rootLayout=(LinearLayout)findViewById(R.id.root);
		headerLayout=(LinearLayout)findViewById(R.id.header);
		targetEdit=(EditText)findViewById(R.id.target_str);
		replacementEdit=(EditText)findViewById(R.id.replacement_str);
		caseSensitiveBox=(CheckBox)findViewById(R.id.check_box_case_sensitive);
		editFileAlsoBox=(CheckBox)findViewById(R.id.check_box_edit_file_also);
		replaceInExcludedFilesBox=(CheckBox)findViewById(R.id.check_box_replace_in_excluded_files);
		replaceInTitleBox=(CheckBox)findViewById(R.id.check_box_replace_in_title);
		replaceInArtistBox=(CheckBox)findViewById(R.id.check_box_replace_in_artist);
		replaceInAlbumBox=(CheckBox)findViewById(R.id.check_box_replace_in_album);
		replaceInComposerBox=(CheckBox)findViewById(R.id.check_box_replace_in_composer);
		replaceInAlbumArtistBox=(CheckBox)findViewById(R.id.check_box_replace_in_album_artist);
		replaceInGenreBox=(CheckBox)findViewById(R.id.check_box_replace_in_genre);
		matchModeGroup=(RadioGroup)findViewById(R.id.contains_or_equals_radio_group);
		
		// These listeners keep the option fields in step with the views; the task reads the
		// fields, not the views.
		matchModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
  			@Override
		  	public void onCheckedChanged(RadioGroup group, int checkedId)
			{
		  		// checkedId is the RadioButton selected
		  		if(checkedId==R.id.if_contains)
		  			containsMatch=true;
		  		else
		  			containsMatch=false;
			}
  		});
		
		
		caseSensitiveBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				caseSensitive=isChecked;
				
			}
			
		});
		
		editFileAlsoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				editFileAlso=isChecked;
				
			}
			
		});
		
		
		replaceInExcludedFilesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				replaceInExcludedFiles=isChecked;
				// Changing the excluded-files option reloads tracks at once from the matching
				// source.
				loadTracks();
			}
			
		});
		
		replaceInTitleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				replaceInTitle=isChecked;
			}
			
		});
		
		replaceInArtistBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				replaceInArtist=isChecked;
			}
			
		});
		
		replaceInAlbumBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				replaceInAlbum=isChecked;
				
			}
			
		});
		
		replaceInComposerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				replaceInComposer=isChecked;
			}
		});
			
			
		replaceInAlbumArtistBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				replaceInAlbumArtist=isChecked;

			}

		});

		replaceInGenreBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				replaceInGenre=isChecked;

			}

		});
		
		// Polls MainService every 200 ms after a 100 ms delay. TimerTask runs on the timer's own
		// thread, so the reads are posted to handler, which was created on the UI thread.
		timer = new Timer();
    	handler = new Handler();
        timerTask = new TimerTask() 
        {
        	@Override
           	public void run() 
           	{
           		handler.post(new Runnable() 
           		{
           			@Override
           			public void run() 
           			{
						try
						{
							// Exceptions, including those while mainService is still null, are
							// swallowed, so polling can start before the service connects.
							if(playing != mainService.isPlaybackActive())
							{
								playing= mainService.isPlaybackActive();
							}
						}
						catch(Exception ee){}
						try
						{
							if(currentSongId != mainService.getCurrentTrackId())
							{
								currentSongId=mainService.getCurrentTrackId();
							}
						}
						catch(Exception ee){}	
           			}
           		});
           	}
		};
	   	timer.schedule(timerTask, 100,200);
	}
			
	@Override
    public void onDestroy() 
	{
		try
		{
			// Each connection is unbound only when its service is bound. The listener is removed
			// before unbinding while mainService is still reachable.
			if(mainServiceBound)
			{
				mainService.removeListener(this);
				unbindService(mainServiceConnection);
				mainServiceBound = false;
			}
			if(preferencesServiceBound)
			{
				unbindService(preferencesServiceConnection);
				preferencesServiceBound = false;
			}
		}
		catch(Exception ee){}
		// Cancelling the timer stops further polls from being posted after the activity is
		// destroyed.
		try
		{
			timer.cancel();
		}
		catch(Exception ee){}
		super.onDestroy();
    }
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		try
		{
			// Keeps getIntent current when this activity instance is reused.
			setIntent(intent);
		}
		catch(Exception ee){}
		super.onNewIntent(intent);
	}
	
	@Override
  	public void onPause() 
	{
     	super.onPause();
    }
    
    @Override
    public void onResume() 
    {
    	try
		{
    		// Binding is skipped while MainService is bound. Otherwise PreferencesService is
    		// started and bound, and its connection binds MainService in turn.
    		// preferencesServiceBound takes bindService's return value before the connection
    		// callback runs.
    		if(!mainServiceBound)
			{
	            preferencesServiceIntent=new Intent(this, PreferencesService.class);
				startForegroundService(preferencesServiceIntent); 
				preferencesServiceBound=bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);  
			}
    	}
    	catch(Exception ee) {}	
		// Runs on every resume, including the first, so preference changes made on other screens
		// are picked up here.
		applyPreferences();
        super.onResume();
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
}
