/*
 * Loads an image from any URL that java.net.URL can open, rescales a bitmap to exact dimensions,
 * and encodes a bitmap as JPEG in unwrapped Base64.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {
	/**
	 * 读取本地(file:)或网络(http:)图片
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			// BitmapFactory returns null when the bytes are not a decodable image; the stream is
			// closed either way.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Width and height are applied independently, so aspect ratio is not kept; true turns on
		// filtering.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 按质量压缩为JPEG并转为Base64
	 */
	public static String bitmapToBase64(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// NO_WRAP leaves out line breaks, giving one continuous string.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
