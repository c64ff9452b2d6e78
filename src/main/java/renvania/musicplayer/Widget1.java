package renvania.musicplayer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget with layout_widget_1. MainService fills it: each update starts the service
 * with the fill_widget_details extra, and updateWidget then sets the song text, the album art and
 * the previous, play/pause and next buttons, which send widget_prev, widget_play_pause and
 * widget_next back to the service.
 */
public class Widget1 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			Intent intent = new Intent(context, MainService.class);
			intent.putExtra("fill_widget_details", true);
			context.startForegroundService(intent);
		} catch (Exception ignored) {
		}
	}
}
