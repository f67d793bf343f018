// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifTextView (its GIF decoder is native
// code with no build for this host): a plain TextView, so a GIF set on it shows as a still
// picture.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GifTextView extends TextView {

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
