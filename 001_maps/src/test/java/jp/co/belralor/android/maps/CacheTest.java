/*
 * Checks the disk tile cache. doCache writes one file per shown tile into the maps folder of the
 * cache directory, and a fresh view reads each one back with the colour StandInServer gives that
 * URL. clearCache empties the folder, and the storage used follows the external storage state.
 * clean drops expired files first, then the oldest files, down to a size limit.
 */
package jp.co.belralor.android.maps;

import static jp.co.belralor.android.maps.Rig.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.StandInServer;

/** Job 12 of 001 (the tile cache) and the rules of clean. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheTest {

  /** Shows v until every tile is drawn, then doCache; returns the centre tile's URL. */
  static String cacheShown(MapView v) {
    // The complete listener sets this once every tile is drawn, so doCache only runs after the
    // whole view is filled.
    boolean[] done = {false};
    v.getOnCompleteListeners().add(m -> done[0] = true);
    size(v, 256, 256);
    await(() -> done[0]);
    v.doCache();
    return url(v, center(v).x, center(v).y);
  }

  static BooleanSupplier cached(String url) {
    return () -> {
      Bitmap b = view().getCache(url);
      // The pixel is sampled at the middle of a 256-pixel tile.
      return b != null && b.getPixel(128, 128) == StandInServer.colorFor(url);
    };
  }

  @Test
  public void job12_doCacheStoresShownTilesANewViewReadsThemClearEmpties() {
    MapView v = view();
    v.clearCache();
    String url = cacheShown(v);
    File dir = new File(ctx().getCacheDir(), "maps");
    // Files are written in the background, hence the wait; their count must equal the number of
    // tiles shown.
    await(() -> dir.list() != null && dir.list().length == v.getXCount() * v.getYCount());
    assertTrue(cached(url).getAsBoolean());
    v.clearCache();
    assertEquals(0, dir.list().length);
  }

  @Test
  public void externalStorageIsUsedWhenMountedElseLocal() throws Exception {
    view().clearCache();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    String url = cacheShown(view());
    await(cached(url));
    File ext = Environment.getExternalStorageDirectory();
    assertTrue(Files.walk(ext.toPath()).anyMatch(Files::isRegularFile));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    // Once the storage is removed, the cache no longer finds the file it wrote to external
    // storage.
    assertNull(view().getCache(url));
  }

  @Test
  public void cleanDropsExpiredFilesThenTheOldestUntilUnderTheLimit() {
    CacheManager m = new LocalCacheManager(ctx());
    m.clear();
    Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    long now = System.currentTimeMillis(), hour = 3600_000L;
    long[] ages = {8 * 24 * hour, 2 * hour, hour};
    File dir = new File(ctx().getCacheDir(), "maps");
    for (int i = 0; i < 3; i++) {
      m.set("u" + i, b);
      for (File f : dir.listFiles()) {
        // Only the file written in this round is newer than a minute, so earlier files keep the
        // ages already set.
        if (f.lastModified() > now - 60_000) {
          f.setLastModified(now - ages[i]);
        }
      }
    }
    // With no size limit only expiry removes files: u0 at 8 days old goes, and u1 at 2 hours
    // stays.
    m.clean(Long.MAX_VALUE);
    assertNull(m.get("u0"));
    assertNotNull(m.get("u1"));
    // A limit equal to one file's size leaves room for one file: the oldest, u1, is dropped and
    // the newest, u2, is kept.
    m.clean(dir.listFiles()[0].length());
    assertNull(m.get("u1"));
    assertNotNull(m.get("u2"));
  }
}
