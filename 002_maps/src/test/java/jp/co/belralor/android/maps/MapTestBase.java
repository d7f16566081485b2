package jp.co.belralor.android.maps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import jp.co.belralor.android.maps.example.MapActivity;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MapTestBase {
	static final StandInServer S = StandInServer.start();
	/** A tile one column east of the example's centre tile (Tokyo, z 15: 29105, 12903), put at the screen's centre. */
	static final int X = 29106, Y = 12903;
	Application app = RuntimeEnvironment.getApplication();
	MapView v;
	Bitmap screen;
	int cx, cy;

	/** Writes what an earlier authentication left in the preferences. */
	void auth(String key) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true)
				.putLong("BELRALOR_MAPS3_AUTH_EXPIRES", System.currentTimeMillis()).commit();
	}

	MapView open(String key) {
		Intent i = new Intent(app, MapActivity.class).putExtra("key", key);
		MapActivity a = Robolectric.buildActivity(MapActivity.class, i).setup().get();
		return v = (MapView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	void show() {
		screen = Host.show(v);
		cx = screen.getWidth() / 2;
		cy = screen.getHeight() / 2;
	}

	/** An authenticated example view, shown with tile (X, Y, 15) in the middle. */
	void shown() {
		auth("example-key");
		open("example-key");
		show();
		v.setCenter(mid(15, X, Y));
		until(() -> px(cx, cy) == col(15, X, Y));
	}

	@After
	public void close() {
		if (v != null) {
			v.surfaceDestroyed(null);
		}
	}

	/** Polls (at most 15 s) while the host runs its frames: main looper and computeScroll. */
	void until(BooleanSupplier c) {
		long end = System.currentTimeMillis() + 15000;
		while (!c.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (v != null) {
				v.computeScroll();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	int px(int x, int y) {
		return screen.getPixel(x, y);
	}

	static int col(int z, int x, int y) {
		return StandInServer.colorFor("http://cm01.tileprovider.example/m2/tile/" + z + "/" + x + "/" + y + ".png");
	}

	/** The middle of a tile (Web Mercator, rows from the north). */
	static GeoPoint mid(int z, double x, double y) {
		double n = Math.pow(2, z);
		return new GeoPoint(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + .5) / n)))),
				(x + .5) / n * 360 - 180);
	}

	void touch(long t, int action, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now + t, action, x, y, 0);
		v.onTouchEvent(e);
		e.recycle();
	}

	/** Two fingers on the centre row, dx either side of the centre. */
	void touch2(long t, int action, float dx) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			pp[i].id = i;
			pc[i].x = cx + (i == 0 ? -dx : dx);
			pc[i].y = cy;
		}
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now + t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
		v.onTouchEvent(e);
		e.recycle();
	}

	/** Two fingers down dx either side of the centre, spread to dx1, lifted. */
	void pinch(float dx, float dx1) {
		touch(0, MotionEvent.ACTION_DOWN, cx - dx, cy);
		touch2(10, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, dx);
		for (int i = 1; i <= 4; i++) {
			touch2(10 + 20 * i, MotionEvent.ACTION_MOVE, dx + (dx1 - dx) * i / 4);
		}
		touch2(100, MotionEvent.ACTION_POINTER_UP | 1 << 8, dx1);
		touch(110, MotionEvent.ACTION_UP, cx - dx1, cy);
	}

	/** A finger from the centre by (dx, dy) in 5 moves, lifted at once (so it flings). */
	void drag(float dx, float dy) {
		touch(0, MotionEvent.ACTION_DOWN, cx, cy);
		for (int i = 1; i <= 5; i++) {
			touch(20 * i, MotionEvent.ACTION_MOVE, cx + dx * i / 5, cy + dy * i / 5);
		}
		touch(100, MotionEvent.ACTION_UP, cx + dx, cy + dy);
	}

	/** A map (layer name) of the stand-in's tiles shifted dx columns, served only at zoom only (any if -1). */
	static class TestMap extends EPSG3857Map {
		int dx, only = -1;
		String name = super.getName();

		public String getName() {
			return name;
		}

		public String urlForTile(Tile t) {
			return "http://cm01.tileprovider.example/m2/tile/" + t.z + "/" + (t.x + dx) + "/" + t.y
					+ (only < 0 || t.z == only ? ".png" : ".none");
		}

		public android.graphics.Bitmap bitmapForTile(Tile t) {
			return null;
		}

		public float getMaxZoom() {
			return 20;
		}
	}
}
