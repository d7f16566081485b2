/*
 * Runs one scenario per feature of the example MapView and polls the drawn screen with until. It
 * covers authentication, tile drawing, overlays, panning, zoom gestures, rotation, stacked maps,
 * coordinates, the disk cache and analytics. col gives the colour the server uses for each tile
 * URL, so a pixel match shows which tile is on screen.
 */
package jp.co.belralor.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** One test for each maps3 job, through the example's MapView against the stand-in. */
public class MapViewJobsTest extends MapTestBase {

	@Test
	public void createAndAuthenticate() throws Exception {
		S.clearRequests();
		new MapView(app, "example-key", new TestMap());
		assertTrue(S.requests("latest/json").isEmpty());
		new MapView(app);
		// Without a key, authentication is still requested, with an empty key value.
		assertTrue(S.requests("auth/auth?key=").stream().anyMatch(r -> r.url.endsWith("key=")));
		open("unknown-key");
		show();
		for (int i = 0; i < 30; i++) {
			// An unknown key keeps the centre pixel at zero for 30 polls of 20 ms.
			assertEquals(0, px(cx, cy));
			Thread.sleep(20);
		}
		assertEquals(1, S.requests("auth/auth?key=unknown-key").size());
		assertTrue(S.requests("__utm.gif").isEmpty());
		close();

		S.clearRequests();
		shown();
		// shown stored a past authentication, so none is requested here; tile URLs end with a
		// numeric v parameter.
		assertTrue(S.requests("auth/auth").isEmpty());
		assertTrue(S.requests("/m2/tile/").get(0).url.matches(".*&v=\\d+"));
	}

	@Test
	public void showMap() {
		shown();
		// The centre is a tile middle at 128, so 150 pixels further lands in the next 256-pixel
		// tile.
		until(() -> px(cx + 150, cy) == col(15, X + 1, Y) && px(cx, cy + 150) == col(15, X, Y + 1));
		until(() -> {
			int black = 0;
			for (int x = 0; x < 100; x++) {
				for (int y = screen.getHeight() - 25; y < screen.getHeight(); y++) {
					// Masking the top two bits of each channel counts near-black pixels in the
					// bottom-left 100 by 25 strip.
					black += (px(x, y) & 0xC0C0C0) == 0 ? 1 : 0;
				}
			}
			return black > 20;
		});
		v.getOverlays().add(new Overlay() {
			public void draw(Canvas c, MapView m) {
				c.drawColor(Color.BLUE);
			}
		});
		until(() -> px(cx, cy) == Color.BLUE);
		v.getOverlays().clear();

		TestMap none = new TestMap();
		none.only = 99;
		v.setMap(none);
		// When no tile is served, the background colour E5E5E5 shows.
		until(() -> px(cx, cy) == Color.rgb(0xE5, 0xE5, 0xE5));
		Bitmap loading = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		loading.eraseColor(Color.RED);
		v.setLoadingBitmap(loading);
		until(() -> px(cx, cy) == Color.RED);

		// The host destroys and at once re-creates the surface: the old draw loop has ended.
		Thread loop = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> Arrays.toString(t.getStackTrace()).contains("maps.MapView.run(")).findFirst().get();
		v.surfaceDestroyed(null);
		Host.show(v);
		assertFalse(loop.isAlive());
	}

	@Test
	public void pan() throws Exception {
		shown();
		List<MapView> ends = new ArrayList<>();
		v.getMoveendListeners().add(ends::add);
		GeoPoint c0 = v.getCenter();
		drag(100, 60);
		GeoPoint cd = v.getCenter();
		// Waits for two moveend calls; by then the fling has carried the centre past where the
		// drag left it.
		until(() -> ends.size() == 2);
		GeoPoint c1 = v.getCenter();
		// Dragging the map right and down moves the centre west and north.
		assertTrue(c1.lng < c0.lng && c1.lat > c0.lat);
		assertTrue(c1.lng < cd.lng);

		GeoPoint g = new GeoPoint(35.0, 135.0);
		v.setCenter(g);
		assertEquals(35.0, v.getCenter().lat, 2e-5);
		assertEquals(135.0, v.getCenter().lng, 2e-5);
		v.animateCenter(c0);
		until(() -> ends.size() == 4);
		assertEquals(c0.lat, v.getCenter().lat, 1e-4);
		assertEquals(c0.lng, v.getCenter().lng, 1e-4);
		GeoPoint near = v.pixelToGeo(new Point(cx + 5, cy + 3));
		v.animateCenter(near);
		until(() -> ends.size() == 5);
		assertEquals(near.lng, v.getCenter().lng, 1e-5);

		// Once the surface is gone, setCenter waits for no draw loop.
		v.surfaceDestroyed(null);
		Thread set = new Thread(() -> v.setCenter(g));
		set.start();
		set.join(5000);
		assertFalse(set.isAlive());
	}

	@Test
	public void zoom() {
		shown();
		int[] n = new int[2];
		v.getZoomstartListeners().add(m -> n[0]++);
		v.getZoomendListeners().add(m -> n[1]++);
		v.setZoom(12);
		assertEquals(12, v.getZoom(), 1e-4);
		v.animateZoom(13);
		until(() -> n[1] == 2);
		assertEquals(13, v.getZoom(), 1e-4);
		v.zoomIn();
		// zoomIn narrows the view to 0.7 of its width, which raises the zoom by log2(1/0.7), about
		// 0.51.
		until(() -> n[1] == 3 && Math.abs(v.getZoom() - 13 + Math.log(0.7) / Math.log(2)) < 1e-3);
		v.zoomOut();
		// zoomOut widens the view by 1.3, leaving 0.7 * 1.3 = 0.91 of the width, so the zoom sits
		// about 0.14 above 13.
		until(() -> n[1] == 4 && Math.abs(v.getZoom() - 13 + Math.log(0.91) / Math.log(2)) < 1e-3);

		float z = v.getZoom();
		tapAndDown();
		touch(150, MotionEvent.ACTION_UP, cx, cy);
		// A plain double tap zooms in by the same log2(1/0.7) as zoomIn.
		until(() -> n[1] == 5 && Math.abs(v.getZoom() - z + Math.log(0.7) / Math.log(2)) < 1e-3);
		float z2 = v.getZoom();
		tapAndDown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		for (int i = 1; i <= 4; i++) {
			touch(250 + 20 * i, MotionEvent.ACTION_MOVE, cx, cy + 25 * i);
		}
		touch(400, MotionEvent.ACTION_UP, cx, cy + 100);
		// Dragging 100 pixels down during the held second tap raises the zoom by exactly 0.25,
		// with no frame run in between.
		assertEquals(z2 + 0.25, v.getZoom(), 1e-4);
		assertEquals(10, n[0]);
		assertEquals(9, n[1]);

		float z3 = v.getZoom();
		pinch(50, 120);
		assertEquals(11, n[0]);
		assertEquals(10, n[1]);
		// Spreading the fingers from 50 to 120 pixels either side zooms in by more than half a
		// level, applied at once.
		assertTrue(v.getZoom() > z3 + 0.5);
		float z4 = v.getZoom();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		pinch(50, 50);
		// Fingers that neither spread nor close zoom out by log2(1.3), with animation.
		until(() -> n[1] == 11 && Math.abs(v.getZoom() - z4 + Math.log(1.3) / Math.log(2)) < 1e-3);
		assertEquals(12, n[0]);
	}

	/** The first tap and the second down of a double tap. */
	private void tapAndDown() {
		touch(0, MotionEvent.ACTION_DOWN, cx, cy);
		touch(50, MotionEvent.ACTION_UP, cx, cy);
		touch(100, MotionEvent.ACTION_DOWN, cx, cy);
	}

	@Test
	public void rotate() {
		// Uses a key whose stored authentication allows rotation; free shows that the example key
		// ignores setDegrees.
		auth("mapitan");
		open("mapitan");
		show();
		v.setCenter(mid(15, X, Y));
		v.setDegrees(90);
		until(() -> px(cx, cy + 150) == col(15, X + 1, Y));
		MapView free = new MapView(app, "example-key");
		free.setDegrees(90);
		assertEquals(0, free.getDegrees(), 0);

		GeoPoint c0 = v.getCenter();
		List<MapView> ends = new ArrayList<>();
		v.getMoveendListeners().add(ends::add);
		drag(0, 100);
		until(() -> ends.size() == 2);
		GeoPoint c1 = v.getCenter();
		// Dragging down on the rotated map mostly moves the centre west, by over five times its
		// change in latitude.
		assertTrue(c0.lng - c1.lng > 5 * Math.abs(c1.lat - c0.lat));
	}

	@Test
	public void maps() {
		shown();
		TestMap over = new TestMap();
		over.dx = 1;
		over.name = "Layer1";
		v.addMap(over);
		// The added map draws on top, with its tiles one column further east.
		until(() -> px(cx, cy) == col(15, X + 1, Y) && px(cx, cy + 150) == col(15, X + 1, Y + 1));
		TestMap top = new TestMap();
		top.dx = 2;
		top.name = "Layer2";
		v.addMap(top);
		until(() -> px(cx, cy) == col(15, X + 2, Y));

		v.setMap(new BelralorMap3D());
		v.setZoom(19);
		// The 3D map tops out at 16.9 minus the coefficient's shortfall below 1.
		assertEquals(16.9f - (1 - v.getTileCoe()), v.getZoom(), 1e-4);
		until(() -> !S.requests("/m2/tile/16/").isEmpty() && S.requests("/m2/tile/16/").get(0).url.contains("usr=mapihd3d"));
		v.setTileCoe(1);
		v.setZoom(19);
		assertEquals(16.9f, v.getZoom(), 1e-4);
	}

	@Test
	public void coordinates() {
		shown();
		Point p = v.geoToPixel(v.getCenter());
		assertEquals(cx, p.x, 1);
		assertEquals(cy, p.y, 1);
		GeoPoint g = v.pixelToGeo(new Point(cx + 100, cy + 10));
		p = v.geoToPixel(g);
		assertEquals(cx + 100, p.x, 1);
		assertEquals(cy + 10, p.y, 1);
		// At zoom 15 the scale is 2^15 = 32768, and metres per pixel is the equator's length
		// divided by 256 times that scale.
		assertEquals(32768, v.getScale(), 0);
		assertEquals(40075016.68 / 256 / 32768, v.getMetersPerPixel(), 1e-9);
		GeoPoint east = v.pixelToGeo(new Point(cx + 100, cy));
		assertEquals(100, v.metersToEquatorPixels((float) MapUtil.distance(v.getCenter(), east)), 1);

		assertEquals(110574.4, MapUtil.distance(new GeoPoint(0, 0), new GeoPoint(1, 0)), 1);
		assertEquals(111319.5, MapUtil.distance(new GeoPoint(0, 0), new GeoPoint(0, 1)), 1);
		GeoPoint tky = new GeoPoint(35.661083333, 139.7122222);
		// tkyToWgs moves this point about 0.0032 degrees north and 0.0032 west, and wgsToTky
		// undoes it within 1e-6.
		GeoPoint wgs = MapUtil.tkyToWgs(tky);
		assertEquals(35.66431, wgs.lat, 2e-4);
		assertEquals(139.70902, wgs.lng, 2e-4);
		GeoPoint back = MapUtil.wgsToTky(wgs);
		assertEquals(tky.lat, back.lat, 1e-6);
		assertEquals(tky.lng, back.lng, 1e-6);
		float[] d = { 1, 0 };
		// affine by 90 degrees turns (1, 0) so that its second value becomes -1.
		MapUtil.affine(90, d);
		assertEquals(-1, d[1], 1e-6);
		// GeoPointOptim lowers latitude 24.4 by 0.00130556 but leaves 35.0 as given.
		assertEquals(24.4 - 0.00130556, new GeoPointOptim(24.4, 124.2).lat, 1e-9);
		assertEquals(35.0, new GeoPointOptim(35.0, 135.0).lat, 0);
		// 1234.5 to two significant figures is 1200, and -0.012345 to three is -0.0123.
		assertEquals(1200, MapView.roundToSignificantFigures(1234.5, 2), 0);
		assertEquals(-0.0123, MapView.roundToSignificantFigures(-0.012345, 3), 1e-12);
	}

	@Test
	public void cache() {
		auth("example-key");
		File dir = new File(app.getCacheDir(), "mapionmaps.tile.cache");
		File t = new File(dir, "" + TileCacheManager.tileHash(new Tile(X, Y, 15), new BelralorMap().getName()));
		open("example-key").setDiskCacheCapacity(100);
		show();
		v.setCenter(mid(15, X, Y));
		until(() -> {
			Bitmap saved = BitmapFactory.decodeFile(t.getPath());
			return saved != null && saved.getPixel(250, 250) == col(15, X, Y);
		});
		close();

		S.clearRequests();
		open("example-key").setDiskCacheCapacity(100);
		show();
		v.setCenter(mid(15, X, Y));
		until(() -> px(cx, cy) == col(15, X, Y));
		// The reopened view draws the tile from disk without any request.
		assertTrue(S.requests("/15/" + X + "/" + Y + ".png").isEmpty());
		v.cacheClear();
		assertEquals(0, dir.list().length);
		until(() -> !S.requests("/15/" + X + "/" + Y + ".png").isEmpty());
	}

	@Test
	public void analytics() {
		auth("example-key");
		open("example-key").addMap(new BelralorMap3D());
		S.clearRequests();
		show();
		// Expects two hits, one of which marks the added 3D map.
		until(() -> S.requests("__utm.gif").size() == 2);
		for (stubs.StandInServer.Request r : S.requests("__utm.gif")) {
			assertTrue(r.url.contains("utme=5(load*example-key:"));
			// Each hit names the key in a load event and sends an analytics user agent.
			assertTrue(r.userAgent.startsWith("GoogleAnalytics/1.1"));
		}
		assertTrue(S.requests("__utm.gif").stream().anyMatch(r -> r.url.contains("_3D*true")));
	}
}
