/*
 * A dialog with no title or frame that shows one image and spins it continuously once the dialog
 * is shown. It cannot be cancelled by the user, so only code can close it.
 */
package com.example.fcardona.yoohoo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A progress dialog without a frame: the given image spins in the middle of a transparent window
 * until the dialog is dismissed.
 */
class TransparentProgressDialog extends Dialog {

    private ImageView imageView;

    TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        setTitle(null);
        // Back and outside touches do nothing; the dialog closes only through dismiss.
        setCancelable(false);
        imageView = new ImageView(context);
        imageView.setImageResource(resourceIdOfImage);
        setContentView(imageView);
    }

    @Override
    public void show() {
        super.show();
        // Pivots at half the image's own width and height rotate it about its centre.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        // With a linear interpolator and infinite repeats, the image turns once every 3000 ms at
        // an even speed.
        anim.setDuration(3000);
        imageView.setAnimation(anim);
        imageView.startAnimation(anim);
    }
}
