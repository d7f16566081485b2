/*
 * Checks the limits that MapView and its helpers enforce. Zoom, the tile coefficient and the cache
 * capacities are clamped. Missing tiles fall back to cached tiles at other zooms, and a constraint
 * rectangle holds the centre. The container rejects a map with a different tile spec. The tile
 * cache and its hash key are also tested.
 */
package jp.co.belralor.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import org.junit.Test;

/** The rules that the maps3 jobs rest on. */
public class MapRulesTest extends MapTestBase {

	@Test
	public void clampsZoomCoefficientAndCapacities() {
		shown();
		v.setZoom(100);
		v.setCenter(mid(19, X * 16 + 3, Y * 16 + 5));
		// Zoom 100 clamps to 19.9 minus the coefficient's shortfall below 1; for example, a
		// coefficient of 0.8 gives 19.7.
		assertEquals(19.9f - (1 - v.getTileCoe()), v.getZoom(), 1e-4);
		until(() -> px(cx, cy) == col(19, X * 16 + 3, Y * 16 + 5));
		v.setZoom(-5);
		assertEquals(5.5f - (1 - v.getTileCoe()), v.getZoom(), 1e-4);
		until(() -> px(cx, cy) == col(5, 28, 12));

		v.setTileCoe(5);
		// 5 clamps to 1.8, and the maximum zoom rises by the 0.8 above 1.
		assertEquals(1.8f, v.getTileCoe(), 0);
		assertEquals(19.9f + 0.8f, v.getMaxZoom(), 1e-5);
		v.setTileCoe(-1);
		assertEquals(0.0001f, v.getTileCoe(), 0);

		v.setMemoryCacheCapacity(1);
		// The memory cache never holds fewer tiles than the screen needs.
		assertEquals(v.getNeedsTileCount(), v.getMemoryCacheCapacity());
		v.setMemoryCacheCapacity(10000);
		// Memory capacity is capped at 500, and disk capacity is kept between 0 and 1000.
		assertEquals(500, v.getMemoryCacheCapacity());
		v.setDiskCacheCapacity(-3);
		assertEquals(0, v.getDiskCacheCapacity());
		v.setDiskCacheCapacity(5000);
		assertEquals(1000, v.getDiskCacheCapacity());
	}

	@Test
	public void fallsBackToCachedParentOrChildren() {
		shown();
		TestMap m = new TestMap();
		// Only zoom-12 tiles are served; other zooms ask for .none files.
		m.only = 12;
		v.setMap(m);
		v.setZoom(12);
		int x = X >> 3, y = Y >> 3;
		v.setCenter(mid(12, x, y));
		until(() -> px(cx, cy) == col(12, x, y) && px(cx + 150, cy) == col(12, x + 1, y));
		m.only = 99;
		v.setZoom(13);
		// At zoom 13 nothing new loads, so the cached parent tile x, y is scaled up and reaches
		// 150 pixels right of centre.
		until(() -> px(cx + 150, cy) == col(12, x, y));
		v.setZoom(11);
		// At zoom 11, the cached zoom-12 child x + 1 is drawn 80 pixels right of centre.
		until(() -> px(cx + 80, cy) == col(12, x + 1, y));
	}

	@Test
	public void constrainRectKeepsTheCentreInside() {
		shown();
		// With the north-east corner given first, the centre is left at latitude 0.
		v.setConstrainRect(new GeoPoint(36, 140), new GeoPoint(35, 139));
		v.setCenter(new GeoPoint(0, 0));
		assertEquals(0, v.getCenter().lat, 1e-4);
		v.setConstrainRect(new GeoPoint(35, 139), new GeoPoint(36, 140));
		v.setCenter(new GeoPoint(40, 130));
		// A centre outside the rectangle is pulled to the nearest edge, so 40, 130 becomes 36,
		// 139.
		assertEquals(36, v.getCenter().lat, 1e-4);
		assertEquals(139, v.getCenter().lng, 1e-4);
		v.setCenter(new GeoPoint(30, 150));
		assertEquals(35, v.getCenter().lat, 1e-4);
		assertEquals(140, v.getCenter().lng, 1e-4);
	}

	@Test
	public void containerTakesOneTileSpec() {
		MapsContainer c = new MapsContainer();
		c.setMap(new TestMap());
		c.addMap(new TestMap());
		for (Map other : new Map[] { new TestMap() {
			public int getTileLength() {
				return 512;
			}
		}, new TestMap() {
			public ProjectedRect getProjectedRect() {
				return new ProjectedRect(0, 0, 1, 1);
			}
		} }) {
			try {
				c.addMap(other);
				fail();
			} catch (RuntimeException e) {
				assertEquals(2, c.getMaps().size());
			}
		}
	}

	@Test
	public void cacheLooksInMemoryThenOnDisk() {
		TileCacheManager m = new TileCacheManager(app);
		m.setDiskCacheCapacity(10);
		Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		Tile t = new Tile(1, 2, 3);
		m.addBitmap(b, t, "L");
		assertSame(b, m.cachedBitmap(t, "L"));
		// With memory cleared, the bitmap is decoded from disk as a new object of the same colour.
		m.removeMemoryCache();
		Bitmap d = m.cachedBitmap(t, "L");
		assertNotSame(b, d);
		assertEquals(Color.GREEN, d.getPixel(9, 9));
		new FileCache(1, app).removeAll();
		// Deleting the disk files still finds d, because it is now held in memory again.
		assertSame(d, m.cachedBitmap(t, "L"));
		assertNull(m.cachedBitmap(t, "M"));
	}

	@Test
	public void fileCacheTrims() {
		FileCache f = new FileCache(10, app);
		File dir = new File(app.getCacheDir(), "mapionmaps.tile.cache");
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 11; i++) {
			f.addBitmap(b, new Tile(i, 0, 1), "L");
		}
		assertEquals(10, dir.list().length);
		assertNotNull(f.cachedBitmap(new Tile(10, 0, 1), "L"));
		f.setCapacity(4);
		assertEquals(4, dir.list().length);
	}

	@Test
	public void tileHashPacksZxyAndMixesInTheLayer() {
		assertNotEquals(TileCacheManager.tileHash(new Tile(5, 8, 3), "Layer1"), TileCacheManager.tileHash(new Tile(5, 7, 3), "Layer2"));
		assertNotEquals(TileCacheManager.tileHash(new Tile(5, 7 + 214, 3), "B"), TileCacheManager.tileHash(new Tile(5, 7, 3), "B_3D"));
		// An x of -1 is masked to 28 one bits and shifted 28 places, so x fills its own field
		// without spilling into the others.
		assertEquals(0xFFFFFFFL << 28, TileCacheManager.tileHash(new Tile(-1, 0, 0), ""));
		assertNotEquals(TileCacheManager.tileHash(new Tile(1, 2, 3), "L"), TileCacheManager.tileHash(new Tile(2, 1, 3), "L"));
		assertNotEquals(TileCacheManager.tileHash(new Tile(1, 2, 3), "ab"), TileCacheManager.tileHash(new Tile(1, 2, 3), "ba"));
	}
}
