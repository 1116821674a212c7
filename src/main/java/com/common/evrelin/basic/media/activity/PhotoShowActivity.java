/*
 * Shows one image file full screen on black, scaled to fit, with the path taken from the launching
 * Intent.
 */
package com.common.evrelin.basic.media.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.common.evrelin.basic.util.Util;

/**
 * 照片查看：显示extra "PHOTOFILEPATH"所指的图片
 */
public class PhotoShowActivity extends Activity {
	private ImageView photoImgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoImgView = new ImageView(this);
		photoImgView.setBackgroundColor(Color.BLACK);
		photoImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(photoImgView);
		String path = getIntent().getStringExtra("PHOTOFILEPATH");
		// A missing file decodes to null and leaves the screen black.
		if (path != null) {
			// The bitmap is built once in onCreate; later intents don't reload it.
			photoImgView.setImageBitmap(Util.getImageBitmap(this, path));
		}
	}
}
