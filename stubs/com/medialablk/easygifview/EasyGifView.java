package com.medialablk.easygifview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Stand-in for the EasyGifView library, which no registry here serves: a view that shows a GIF
 * resource, running it when it is animated.
 */
public class EasyGifView extends ImageView {

    public EasyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifFromResource(int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Below Android 9 this stub shows only a still bitmap of the GIF, whereas the library
            // animates it.
            setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
            return;
        }
        try {
            Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
            setImageDrawable(gif);
            if (gif instanceof Animatable) {
                ((Animatable) gif).start();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot decode GIF resource " + resId, e);
        }
    }
}
