/*
 * Stand-in for the Banner library (package com.youth.banner), which no registry here serves: the
 * base of the app's image loader, which makes each page's view and fills it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows the picture at path (whatever the banner was given for this page) in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view of one page. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
