/*
 * Encodes a bitmap as PNG bytes. PNG is lossless, so the quality of 100 is ignored, and recycling
 * happens only after compressing, which leaves the bitmap unusable afterwards.
 */
package com.sun.run.pedometer.pedometer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 位图转为 PNG 字节，needRecycle 为 true 时回收位图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
