/*
 * Loads images bundled on the class path, such as adimage/down_done.png, as bitmaps.
 */
package com.dradalio.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * SDK自带的图片(类路径下的adimage/*.png)
 */
public class Image {
	private Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(String name) throws IOException {
		// Looked up through the class loader, so the path is taken from the class path root and
		// has no leading slash.
		InputStream in = Image.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no image " + name);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode; that becomes an IOException,
			// and the stream is closed in either case.
			if (bitmap == null) {
				throw new IOException("bad image " + name);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Wraps the bitmap passed in, not this image's own.
	 */
	public Drawable getDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
