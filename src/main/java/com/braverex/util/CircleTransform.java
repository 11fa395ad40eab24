package com.braverex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops a picture to a circle: the centred square of the smaller side
 * is kept, and everything outside the inscribed circle is transparent.
 */
public class CircleTransform extends BitmapTransformation {

	public CircleTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return circleCrop(pool, toTransform);
	}

	private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// Example: 300x200 gives size 200, x = 50, y = 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		// A pooled bitmap comes back cleared to transparent; a new one is created only if the
		// pool has none of this size.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}

		// CLAMP repeats edge pixels, but the circle lies inside the square, so none of them are
		// drawn.
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (x != 0 || y != 0) {
			// Shift the source so that its centred square lines up with the result.
			Matrix matrix = new Matrix();
			matrix.setTranslate(-x, -y);
			shader.setLocalMatrix(matrix);
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);

		Canvas canvas = new Canvas(result);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		// The source is neither recycled nor returned; the result is always a separate square
		// bitmap.
		return result;
	}

	@Override
	public String getId() {
		// The class name serves as the cache key, which holds because the crop has no parameters.
		return getClass().getName();
	}
}
