/*
 * Plays the host window's part for the view. show hands the MapView a proxy SurfaceHolder whose
 * lockCanvas returns a canvas on a fresh view-sized bitmap, then reports the surface as created
 * and changed. Frames the view draws land in the returned bitmap.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

/** The host's part: a surface whose canvas draws on a bitmap. */
final class Host {
	static Bitmap show(MapView v) {
		Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		SurfaceHolder h = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(p, m, a) -> m.getName().equals("lockCanvas") ? canvas : null);
		v.surfaceCreated(h);
		v.surfaceChanged(h, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
		return screen;
	}
}
