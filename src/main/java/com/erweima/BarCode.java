package com.erweima;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * ENCODE: args[0] text, args[1] size in pixels, args[2] style name, args[3] logo asset name,
 * args[4] output file relative to external storage. Writes the QR code there as PNG and returns
 * its absolute path, or null when no bitmap was made.
 */
public class BarCode implements FREFunction {
	private static final String TAG = "BarCode";

	public enum EncodeStyle {
		NONE, LOGO, GRADIENT, ALL
	}

	/** The logo's asset name, read by EncodingHandler for LOGO and ALL. */
	public static String assetName;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			String text = args[0].getAsString();
			int size = args[1].getAsInt();
			String style = args[2].getAsString();
			assetName = args[3].getAsString();
			File file = new File(Environment.getExternalStorageDirectory(), args[4].getAsString());
			Log.d(TAG, "text:" + text + ",size:" + size + ",style:" + style + ",asset:" + assetName);
			Bitmap bitmap = EncodingHandler.createQRCode(context.getActivity(), text, size, style);
			if (bitmap == null) {
				return null;
			}
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			result = FREObject.newObject(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return result;
	}
}
