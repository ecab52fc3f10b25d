/*
 * Shows a drawable resource as an image in a small untitled dialog, half the display wide, that
 * closes when touched.
 */
package com.lorlara.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorlara.farmfree.R;

/**
 * Dialog used to display a resource ID as a image.
 * 
 */
public class ImageDialog extends Dialog
{
    public ImageDialog(final Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(R.drawable.border);
        setCanceledOnTouchOutside(true);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Half the display width: on a 480 pixel wide display the dialog is 240 wide.
        lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;
        getWindow().setAttributes(lp);
    }

    public static void showImage(final Context context, final int resId)
    {
        final ImageDialog dialog = new ImageDialog(context);
        // The screen behind is left undimmed.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final ImageView view = new ImageView(context);
        // BitmapLoader.load gives the bitmap shown by the ImageView.
        final Bitmap bitmap = BitmapLoader.load(resId);
        view.setImageBitmap(bitmap);
        dialog.setContentView(view);
        dialog.show();

    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // A press alone does nothing; the following move or release cancels the dialog and
        // consumes the event.
        if (event.getAction() != MotionEvent.ACTION_DOWN)
        {
            cancel();
            return true;
        }
        else
        {
            return false;
        }
    }
}
