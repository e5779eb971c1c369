package com.zxing.encoding;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.erweima.BarCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class EncodingHandler {

	public static final String TAG = "BarCode";
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;
	private static int QR_SIZE;
	private static Bitmap qr_bmp = null;
	private static String style = null;
	private static Context context;

	public static Bitmap createQRCode(Context context, String content, int size,
			String style) {
		Bitmap bitmap = null;
		if (qr_bmp != null) {
			qr_bmp = null;
		}
		// The helpers read style, context and QR_SIZE from these statics, so they must be set
		// before createQRBitmap runs.
		EncodingHandler.style = style;
		EncodingHandler.context = context; //if use LOGO style,it need context
		EncodingHandler.QR_SIZE = size;

		Log.d(TAG, "style  " + EncodingHandler.style);
		Log.d(TAG, "QR_SIZE  " + EncodingHandler.QR_SIZE);

		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
		// Level H lets roughly 30% of the codewords be recovered, which is what keeps the code
		// readable once the logo covers its center.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置QR二维码的纠错级别
		try {
			// 生成 BitMatrix 位矩阵对象 ,参数为String内容，格式(二维码或条形码图片)，宽，高，一些二维码的其他参数
			BitMatrix mt = new MultiFormatWriter().encode(content,
					BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int w = mt.getWidth(); // 获得图片的实际尺寸
			int h = mt.getHeight();
			int[] rawData = new int[w * h];

			bitmap = createQRBitmap(rawData, mt, EncodingHandler.style);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Null when encoding throws or the style matches none of the known values.
		return bitmap;
	}

	private static Bitmap createQRBitmap(int[] rawData, BitMatrix mt,
			String style) {
		Bitmap bitmap = null;
		if (style.equals(BarCode.EncodeStyle.NONE.toString())) {
			bitmap = createBlankQR(mt, rawData);
		} else if (style.equals(BarCode.EncodeStyle.LOGO.toString())) {
			bitmap = createLogoQR(mt, rawData);
		} else if (style.equals(BarCode.EncodeStyle.GRADIENT.toString())) {
			bitmap = createGradient(mt, rawData);
		} else if (style.equals(BarCode.EncodeStyle.ALL.toString())) {
			bitmap = createAll(mt, rawData);
		}
		return bitmap;
	}

	private static Bitmap createAll(BitMatrix mt, int[] rawData) {
		return createLogoQR(mt, rawData);
	}

	private static Bitmap createGradient(BitMatrix mt, int[] rawData) {
		// each row's dark pixels get a slightly brighter color than the row above
		int grad = 0;
		// Loops index by QR_SIZE, so rawData must hold QR_SIZE * QR_SIZE entries, which holds when
		// the matrix has exactly the requested size.
		for (int y = 0; y < QR_SIZE; y++) {
			int offset = y * QR_SIZE;
			// Row y adds 20 * (y + 1) to the dark color, e.g. row 0 gives 0xff000014.
			grad = grad + 20;

			for (int x = 0; x < QR_SIZE; x++) {
				// 判断二位数组中的转换后的位置是否有像素点，有的话就把数组对应位置赋颜色值
				rawData[offset + x] = mt.get(x, y) ? BLACK + grad : WHITE;
			}
		}

		qr_bmp = Bitmap.createBitmap(QR_SIZE, QR_SIZE,
				Bitmap.Config.ARGB_8888);
		qr_bmp.setPixels(rawData, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return qr_bmp;
	}

	private static Bitmap createLogoQR(BitMatrix mt, int[] rawData) {
		// Without an asset name, or with one that cannot be loaded as an image, no logo can be
		// drawn, so the whole style yields null.
		if (BarCode.assetName != null && BarCode.assetName.length() > 0) {
			// ALL draws the logo over the gradient code, LOGO over the plain one.
			if (style.equals(BarCode.EncodeStyle.LOGO.toString())) {
				qr_bmp = createBlankQR(mt, rawData);
			} else if (style.equals(BarCode.EncodeStyle.ALL.toString())) {
				qr_bmp = createGradient(mt, rawData);
			}

			Bitmap logo = getBitmapAsset();
			if (logo == null) {
				return null;
			}
			logo = scaleLogo(logo, QR_SIZE);
			int logo_w = logo.getWidth();
			int logo_h = logo.getHeight();
			// Centers the logo, e.g. size 300 and a 60-wide logo give an offset of 120.
			int left = (QR_SIZE - logo_w) / 2;
			int top = (QR_SIZE - logo_h) / 2;
			Rect dst = new Rect(left, top, left + logo_w, top + logo_h);
			Rect src = new Rect(0, 0, logo_w, logo_h);

			Canvas canvas = new Canvas(qr_bmp);
			// draw the whole logo into the center of the QR code
			canvas.drawBitmap(logo, src, dst, null);
			return qr_bmp;
		} else {
			return null;
		}
	}

	private static Bitmap scaleLogo(Bitmap logo, int codeSize) {
		int w = logo.getWidth();
		int h = logo.getHeight();
		float logoSize = codeSize * 0.2f;
		// Both axes use the same factor, so the logo becomes 20% of the code wide and keeps its
		// aspect ratio, e.g. 200x100 in a 300 px code turns into 60x30.
		float sx = logoSize / w;
		float sy = logoSize / w;
		Matrix m = new Matrix();
		m.postScale(sx, sy);
		return Bitmap.createBitmap(logo, 0, 0, w, h, m, true);
	}

	private static Bitmap getBitmapAsset() {
		AssetManager asm = context.getAssets();
		InputStream is = null;
		Bitmap logo = null;
		// Returns null if the asset can't be opened; the stream is closed either way.
		try {
			is = asm.open(BarCode.assetName);
			logo = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return logo;
	}

	private static Bitmap createBlankQR(BitMatrix mt, int[] rawData) {
		for (int y = 0; y < QR_SIZE; y++) {
			int offset = y * QR_SIZE;

			for (int x = 0; x < QR_SIZE; x++) {
				// 判断二位数组中的转换后的位置是否有像素点，有的话就把数组对应位置赋颜色值
				rawData[offset + x] = mt.get(x, y) ? BLACK : WHITE;
			}
		}

		qr_bmp = Bitmap.createBitmap(QR_SIZE, QR_SIZE,
				Bitmap.Config.ARGB_8888);
		qr_bmp.setPixels(rawData, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return qr_bmp;
	}
}
