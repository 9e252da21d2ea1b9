// Stand-in for the PhotoView library (com.github.chrisbanes.photoview), which no reachable registry
// serves. It holds only what this app uses: an ImageView that a layout can inflate. There is no
// pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The constructors only call ImageView's; the library's also set up its zoom attacher.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
