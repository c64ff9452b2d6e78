/*
 * Android service that holds the app's media players and raises playback volume to a maximum over
 * a given time. fadeTo starts a task that steps a linear level from currentVolume toward maxVolume
 * every 50 ms. Each step is posted to a Handler, which maps the level through
 * MediaUtils.toLogScale and applies it to mediaPlayer. Each applied step records currentVolume, so
 * the next fade starts from there.
 */
package renvania.musicplayer;

import android.app.Service;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;

import app.task.AnimatedRatioTask;
import app.task.SizedTask;
import app.ui.MediaUtils;
import java.util.ArrayList;

public class MainService extends Service

        implements
        MediaPlayer.OnErrorListener,MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener,AudioManager.OnAudioFocusChangeListener{
    /**
     * Kept so the running fade can be stopped through its cancelled flag, which the step loop
     * checks before every tick.
     */
    SizedTask fadeInTask;
    MediaPlayer mediaPlayer;
    SharedPreferences prefs;
    SharedPreferences.Editor preferencesEditor;
    MediaPlayer mediaPlayer2;
    MediaPlayer currentPlayer;
    ArrayList queueIds;
    boolean fading=false;
    int historyIndex=0;
    int maxVolume=100;
    /**
     * Linear level last applied by a fade step, from 0 to maxVolume, and the starting point of the
     * next fade.
     */
    int currentVolume=0;
    int albumArtSearchLimit = 10;
    boolean showExtendedHeaderBar = true;

    public void fadeTo(int fadeDuration){
        try {
            // Bound to the calling thread's Looper, so volume changes run on that thread while the
            // loop sleeps between ticks.
            final Handler handler = new Handler();
            (fadeInTask= new SizedTask(this, fadeDuration, currentVolume, maxVolume) {
                @Override
                public void run() {
                    int target = to;
                    // volume increase per 50 ms tick
                    float step = target * 50.0F / duration;
                    float value = from;
                    // Already at the target: full volume is applied once, with 10.0 as the
                    // log-scale input, the top of the range used below.
                    if (value == target){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainService service = MainService.this;
                                int poz = (int) ((service.currentVolume = service.maxVolume) * MediaUtils.toLogScale(10.0F));
                                MainService service1 = MainService.this;
                                MediaPlayer player = service1.mediaPlayer;
                                float volume = poz;
                                player.setVolume(service1.getVolume2() * volume / 100.0F, volume * MainService.this.getVolumeLevel() / 100.0F);
                            }
                        });
                        return;
                    }
                    while (!cancelled) {
                        int end = to;
                        if (!(value < end)) {
                            break;
                        }
                        value += step;
                        // Clamped so the last tick lands exactly on the target instead of
                        // overshooting it.
                        if (value > end) {
                            value = end;
                        }
                        handler.post(new AnimatedRatioTask(value,false){
                            @Override
                            public void run() {
                                try {
                                    float current = ratio;
                                    MainService service = MainService.this;
                                    int max = service.maxVolume;
                                    if (current > max) {
                                        ratio = max;
                                    }
                                    float clamped = ratio;
                                    service.currentVolume = (int) clamped;
                                    // Scales the level into 0..10 before the log mapping: with max
                                    // 100, a level of 50 passes 5.0.
                                    int poz = (int) (max * MediaUtils.toLogScale(clamped * 10.0F / max));
                                    MainService service1 = MainService.this;
                                    MediaPlayer player = service1.mediaPlayer;
                                    float volume = poz;
                                    // The left channel is weighted by getVolume2 and the right by
                                    // getVolumeLevel, each divided by 100.
                                    player.setVolume(service1.getVolume2() * volume / 100.0F, volume * MainService.this.getVolumeLevel() / 100.0F);
                                } catch (Exception ignored) {}
                            }
                        });
                        try {
                            Thread.sleep(50L);
                        } catch (Exception ignored) {}
                    }
                }
            }).start();
        }catch (Exception ignored){}
    }


    /**
     * Returns the outer instance, so a client that binds in the same process can call the service
     * directly.
     */
    public class LocalBinder extends Binder {
        MainService getService() {
            return MainService.this;
        }
    }
}
