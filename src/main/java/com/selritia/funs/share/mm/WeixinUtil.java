package com.selritia.funs.share.mm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeixinUtil {

	/**
	 * The bitmap as PNG bytes, for a share message's thumbnail. With recycle the bitmap is freed
	 * afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (recycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
