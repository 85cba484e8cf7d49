/*
 * Shows a downloaded image in a dialog built in Base's current context; touching the image or
 * outside the dialog closes it. Base.processEnd runs just before show, pairing with
 * Base.processStart in Misc.previewImage.
 */
package ks.app.Annar.util;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ks.app.Annar.core.Base;

class ImagePreviewCallback implements AsyncImageLoader.ImageCallback 
{
	@Override
	public void imageLoaded(Drawable imageDrawable) 
	{
		final ImageView img = new ImageView(Base.getCurrentContext());
		final AlertDialog alert=new AlertDialog.Builder(Base.getCurrentContext()).create();
		img.setImageDrawable(imageDrawable);
		img.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				alert.dismiss();
				return false;
			}
		});
		alert.setView(img);
		alert.setCanceledOnTouchOutside(true);
		Base.processEnd();
		alert.show();
	}

}
