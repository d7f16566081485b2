/*
 * Drives MapView through creation by key or by map, the activity life cycle, map types, dragging,
 * border wrapping and resuming, and checks the results against the requests and colours
 * StandInServer records. Probe is a tile layer whose downloads report to static counters and can
 * be held on a latch. Only the view named in Probe.watched counts, since views of other tests may
 * still be loading. clear resets the counters and latches before each test, so no test depends on
 * what ran before it.
 */
package jp.co.belralor.android.maps;

import static jp.co.belralor.android.maps.Rig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import jp.co.belralor.android.maps.example.MapActivity;
import jp.co.belralor.android.maps.ext.open.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 1-4 and 13 of 001 (JOBS.md) and the tile rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
  @Before
  public void clear() {
    // Requests left by earlier tests would otherwise satisfy the request checks.
    S.clearRequests();
    Probe.stale = Probe.reflects = 0;
    Probe.started = new CountDownLatch(1);
    Probe.gate = new CountDownLatch(1);
  }

  @Test
  public void job1_keyAndMapCreateTheViewAndUnknownKeyIsRefused() {
    MapView v = view(null, 256, 256);
    assertEquals("belralor", v.getController().getMap().toString());
    // The first tiles are requested at zoom 8 on the belralor map.
    await(() -> !S.requests("cm01.belralor.co.jp/m/belralor/Tile/8/").isEmpty());
    assertEquals("k2", new MapView(ctx(), new StandardMap("k2")).key);
    assertEquals("k3", new MapView(ctx(), new MMap2("k3")).key);

    // Clearing the preferences removes the saved authentication, so the unknown key is checked
    // against the auth service, and only once.
    PreferenceManager.getDefaultSharedPreferences(ctx()).edit().clear().commit();
    S.clearRequests();
    MapView refused = new MapView(ctx(), "unknown-key");
    assertEquals(1, S.requests("labs.tiles.example/auth/auth?key=unknown-key").size());
    refused.getController().setZoom(3); // a zoom no other test shows
    size(refused, 256, 256);
    Probe.watched = refused; // the view's one download thread has run every earlier task once this has
    refused.tileTask.execute(new Probe(refused, false));
    // One reflect means the single pool thread has run every tile queued before the probe, so the
    // empty request list below is final.
    await(() -> Probe.reflects == 1);
    assertTrue(S.requests("cm01.belralor.co.jp/m/belralor/Tile/3/").isEmpty());
    // With no tiles downloaded, the view shows its grey loading background at (5, 5);
    // setLoadingImage replaces that background.
    assertEquals(Color.rgb(229, 229, 229), shot(refused).getPixel(5, 5));
    Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    refused.setLoadingImage(red);
    assertEquals(Color.RED, shot(refused).getPixel(5, 5));
  }

  @Test
  public void job2_activityShowsTilesInPlaceAndTellsListeners() {
    authed();
    ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).create();
    MapView v = c.get().getMapView();
    int[] seen = new int[3];
    v.getOnSizeChangedListeners().add((w, h) -> { seen[0] = w; seen[1] = h; });
    v.getOnCompleteListeners().add(m -> seen[2]++);
    c.start().resume().visible();
    idle();
    assertTrue(v.getWidth() > 0);
    assertEquals(v.getWidth(), seen[0]);
    assertEquals(v.getHeight(), seen[1]);
    await(() -> seen[2] > 0);
    assertTrue(tilesShown(v, 0, v.getHeight() - 60));
    idle();
    // A second idle must not fire the complete listener again.
    assertEquals(1, seen[2]);
    assertEquals(Bitmaps.copyright.getPixel(60, 8), shot(v).getPixel(60, v.getHeight() - 8));
  }

  @Test
  public void job3_mapTypesAndChangeMapCappingTheZoom() {
    Object[][] maps = {{new StandardMap("k"), "/m/belralor/Tile/8/"}, {new LightMap("k"), "/m/mm/Tile/8/"},
        {new TeidenMap("k"), "/m/teiden/Tile/8/"}, {new TextureMap("k"), "/m/texture/Tile/8/"},
        {new MMap2("k"), "/Map?dtm=wgs&fxobj=0&size=128x128&&level=8"}};
    for (Object[] c : maps) {
      MapView v = view((Map) c[0], 256, 256);
      // Each map type must draw its tiles and request its own path at zoom 8.
      await(() -> tilesShown(v, 0, 230));
      assertFalse(S.requests((String) c[1]).isEmpty());
    }
    MapView texture = view(new TextureMap("k"), 256, 256);
    assertEquals(texture.getMap().getCopyright().getPixel(60, 8), shot(texture).getPixel(60, 248));

    // MMap2: the row below the center tile shows the ground south of it.
    MapView m2 = view(new MMap2("k"), 256, 256);
    TileIndex t = m2.getMap().calculateTileIndex();
    // The URL's center parameter gives the longitude, then the latitude, of the tile's centre.
    String[] lngLat = url(m2, t.x, t.y + 1).replaceFirst(".*center=", "").split(",");
    // With 128-pixel tiles and the screen centre at (128, 128), the centre tile's top left is at
    // (128 − pixel.x, 128 − pixel.y). The tile below it therefore has its centre 64 right and 128
    // + 64 down of that point, at (192 − pixel.x, 320 − pixel.y).
    GeoPoint g = m2.getProjection().fromPixels(192 - t.pixel.x, 320 - t.pixel.y);
    assertEquals(g.getLongitudeE6() / 1E6, Double.parseDouble(lngLat[0]), 1E-4);
    assertEquals(g.getLatitudeE6() / 1E6, Double.parseDouble(lngLat[1]), 1E-4);

    MapView h = view(new HanyouMap(), 256, 256);
    // Two pixels right and one pixel below the centre of a 256-pixel view read as longitude 2 and
    // latitude −1.
    assertEquals(new GeoPoint(-1, 2), h.getProjection().fromPixels(130, 129));

    MapView v = view(null, 256, 256);
    v.getController().setCenter(new GeoPoint(34000000, 135000000));
    GeoPoint center = v.getMapCenter();
    v.changeMap(new TeidenMap("k"));
    // TeidenMap caps zoom 8 to 6, and the centre stays where it was.
    assertEquals(6, v.getZoomLevel());
    assertEquals(center, v.getMapCenter());
    v.changeMap(new MMap2("k"));
    // MMap2 keeps the zoom of 6 it is given.
    assertEquals(6, v.getZoomLevel());
    await(() -> tilesShown(v, 0, 230));
  }

  @Test
  public void job4_dragAndFlingMoveTheMapWithMomentumThatEnds() {
    MapView v = view(null, 300, 300);
    int[] flings = {0};
    v.getOnFlingListeners().add((m, e1, e2, vx, vy) -> flings[0]++);
    Point p0 = centerPixel(v);
    drag(v, -20, 0, 3);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Two moves of 20 (the first scroll only starts the drag), then momentum 12 + 6 + 2 + 1.
    assertEquals(p0.x + 61, centerPixel(v).x);
    assertEquals(p0.y, centerPixel(v).y);
    // The drag ends in a single fling, which the listener hears once.
    assertEquals(1, flings[0]);
    await(() -> tilesShown(v, 0, 300));
    // The scroll sends its log ping.
    await(() -> pinged("scroll"));
  }

  @Test
  public void tilesWrapAtEachBorderWithTheirIndexShifted() {
    MapView v = view(null, 300, 300);
    for (int[] d : new int[][] {{300, 0}, {-300, 0}, {0, 300}, {0, -300}}) {
      for (int i = 0; i < 4; i++) {
        // Four moves of 300 shift the map by 1200 pixels, more than the tile band, so tiles wrap
        // at that border and must load their shifted index.
        v.scrollBy(d[0], d[1]);
      }
      await(() -> tilesShown(v, 0, 300));
    }
  }

  /**
   * A layer that counts its reloads and, when held, holds its first download. Downloads start and
   * land only for watched: views of earlier tests may still be downloading.
   */
  static class Probe extends Tile {
    /**
     * This is the view whose downloads and reflects count. It is volatile because generate reads
     * it on the pool thread.
     */
    static volatile MapView watched;
    /**
     * started opens when a watched download begins; gate holds a download until the test releases
     * it.
     */
    static CountDownLatch started, gate;
    /**
     * stale counts results reflected into a tile whose index has changed, loads counts loading
     * calls, and reflects counts the results applied.
     */
    static int stale, loads, reflects;
    final boolean hold;

    Probe(MapView v, boolean hold) {
      super(v);
      this.hold = hold;
    }

    @Override public void loading() {
      loads++;
    }
    @Override public void draw(Canvas c) {}
    @Override public boolean executeOK() {
      return true;
    }

    @Override
    public Object generate() {
      // The index is read when the download starts, so a tile that moves meanwhile returns its old
      // index.
      String at = getX() + "," + getY();
      if (mapView == watched) {
        started.countDown();
      }
      try {
        // A held probe waits up to 5 s; otherwise the wait times out at once.
        gate.await(hold ? 5 : 0, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      return at;
    }

    @Override
    public void reflect(Object r) {
      if (mapView == watched) {
        // Any mismatch means a late result reached a tile that had moved.
        stale += r.equals(getX() + "," + getY()) ? 0 : 1;
        reflects++;
      }
    }
  }

  static MapView probed(boolean hold, int w) {
    MapView v = view();
    v.getLayers().add(new Probe(v, hold));
    // watched is set before sizing, because sizing starts the first downloads.
    Probe.watched = v;
    return size(v, w, w);
  }

  @Test
  public void lateDownloadDoesNotLandInAMovedTile() throws Exception {
    MapView v = probed(true, 300);
    assertTrue(Probe.started.await(5, TimeUnit.SECONDS));
    v.scrollBy(v.getXCount() * 256, 0); // every tile wraps once
    // The gate is released only after the move, so every download lands late.
    Probe.gate.countDown();
    await(() -> tilesShown(v, 0, 300));
    // Zero stale results means TileTask dropped every result meant for a moved tile.
    assertEquals(0, Probe.stale);
  }

  @Test
  public void evenCountsKeepEveryTileInsideTheBand() {
    for (int half = 0; half < 2; half++) {
      MapView v = probed(false, 480);
      // A 480-pixel view holds four tiles each way.
      assertEquals(4, v.getXCount());
      assertEquals(4, v.getYCount());
      Map m = v.getMap();
      Point o = m.geoToPixel(m.getOrigin());
      int in = 10 + 190 * half; // in the first, then the second half of the tile
      // The centre is placed thousands of tiles from the origin, plus in pixels, so its position
      // inside its tile is (in, in).
      v.getController().setCenter(m.pixelToGeo(new Point(o.x + 256 * 9000 + in, o.y - 256 * 3000 - in)));
      assertEquals(new Point(in, in), m.calculateTileIndex().pixel);
      Probe.loads = 0;
      // A one-pixel move each way and back must keep every tile inside the band around the centre.
      v.scrollBy(1, 1);
      v.scrollBy(-2, -2);
      assertEquals(0, Probe.loads); // no tile left the band
    }
  }

  @Test
  public void job13_resumeListenersFireWhenTheMapIsShownAgain() {
    authed();
    ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
    MapView v = c.get().getMapView();
    int[] resumed = {0};
    v.getOnResumeListeners().add(m -> resumed[0]++);
    // Robolectric's window manager keeps the window's visibility; the test plays its part.
    View window = c.get().getWindow().getDecorView();
    c.pause().stop();
    window.dispatchWindowVisibilityChanged(View.GONE);
    idle();
    // Hiding the window must not fire the resume listener.
    assertEquals(0, resumed[0]);
    c.restart().start().resume();
    window.dispatchWindowVisibilityChanged(View.VISIBLE);
    idle();
    // Showing the window again fires the resume listener once.
    assertEquals(1, resumed[0]);
    await(() -> pinged("resume"));
  }
}
