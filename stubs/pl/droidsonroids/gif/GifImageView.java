// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifImageView). The served package,
// pl.droidsonroids.gif:android-gif-drawable, is not used: its native library (libpl_droidsonroids_gif.so)
// does not load on this host (a desktop JVM under Robolectric), so this is a plain ImageView: a GIF shows
// as its first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
