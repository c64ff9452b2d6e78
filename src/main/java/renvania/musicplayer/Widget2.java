package renvania.musicplayer;

/**
 * Home-screen widget with layout_widget_2; updated like Widget1, the service's updateWidget2 fills it.
 */
public class Widget2 extends Widget1 {
}
