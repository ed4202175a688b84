/*
 * Builds a new bitmap that puts the source at the top, then a 4-pixel gap, then a vertically
 * flipped copy of the source's lower half that fades out toward the bottom.
 */
package com.icbc.coolpad.util.coverflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * 生成带倒影的广告图片
 */
public class CoverFlowImageUtil {

	// 返回新的图片：原图下方加上渐隐的镜像倒影
	public static Bitmap createCoverImage(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		int gap = 4;
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the rows from height/2 down and flips them, so the source's bottom row becomes the
		// top of the reflection. A 200-pixel-high source gives a 100-row reflection.
		Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, false);
		// The result is height + 4 + height/2 pixels high. A 200-pixel source gives 200 + 4 + 100
		// = 304.
		Bitmap result = Bitmap.createBitmap(width, height + gap + height / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);
		reflection.recycle();
		Paint paint = new Paint();
		// The gradient starts at y = height, so the gap is covered as well. Under DST_IN, the
		// pixels already drawn keep only the gradient's alpha, which runs from 0x70 at the top of
		// the gap to 0 at the bottom.
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		return result;
	}
}
