package com.normevex.shalijin;

import android.content.Context;
import android.widget.ImageView;

/**
 * One image of the viewer's Gallery (GalleryAdapter); the bitmap is fitted into the item whatever its size.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
	}
}
