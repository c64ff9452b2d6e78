package renvania.musicplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.slider.Slider;

/**
 * The screens' playback seek bar: a material Slider from 0 to 1000 (thousandths of the song).
 */
public class HorizontalSeekBar extends Slider {

    public HorizontalSeekBar(Context context) {
        this(context, null);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValueFrom(0);
        setValueTo(1000);
    }
}
