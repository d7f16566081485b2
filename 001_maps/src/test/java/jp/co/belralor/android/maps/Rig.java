package jp.co.belralor.android.maps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import stubs.StandInServer;

/** Test rig: the stand-in, a map behind the licence check, looper and pixel helpers. */
public final class Rig {
  public static final StandInServer S = StandInServer.start();

  public static Context ctx() {
    return RuntimeEnvironment.getApplication();
  }

  /** Writes the preference that a device authenticated before holds (the check stays as is). */
  public static void authed() {
    PreferenceManager.getDefaultSharedPreferences(ctx()).edit()
        .putBoolean("BELRALOR_MAPS_AUTH", true).commit();
  }

  /** A map view as an app makes it, behind the licence check. */
  public static MapView view() {
    authed();
    return new MapView(ctx(), "example-key");
  }

  /** A sized map view of map, or of the key when map is null, behind the licence check. */
  public static MapView view(Map map, int w, int h) {
    authed();
    return size(map == null ? view() : new MapView(ctx(), map), w, h);
  }

  public static MapView size(MapView v, int w, int h) {
    v.setClickable(true);
    v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, w, h);
    return v;
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** True once the stand-in has had the log ping named (scroll, zoom, resume). */
  public static boolean pinged(String ping) {
    return S.requests("labs.tiles.example/blog/member/scroll.gif").stream()
        .anyMatch(r -> r.userAgent.startsWith("Android " + ping + " belralor "));
  }

  /** Runs the main looper until c holds (background downloads), at most 10 s. */
  public static void await(BooleanSupplier c) {
    for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
      idle();
      SystemClock.sleep(0);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue(c.getAsBoolean());
  }

  public static Bitmap shot(MapView v) {
    Bitmap b = Bitmap.createBitmap(v.getViewWidth(), v.getViewHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b;
  }

  public static void touch(MapView v, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  public static void tap(MapView v, float x, float y) {
    touch(v, MotionEvent.ACTION_DOWN, x, y);
    touch(v, MotionEvent.ACTION_UP, x, y);
    idle();
  }

  /** A drag by (dx, dy) in steps, ending in a fling. */
  public static void drag(MapView v, int dx, int dy, int steps) {
    long t0 = SystemClock.uptimeMillis();
    float x = 150, y = 150;
    v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= steps; i++) {
      v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * i, MotionEvent.ACTION_MOVE,
          x += dx, y += dy, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * steps + 5, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** The URL of map tile (x, y) of v. */
  public static String url(MapView v, int x, int y) {
    BitmapTile t = new BitmapTile(v);
    t.setX(x);
    t.setY(y);
    return t.getUrl();
  }

  /** The tile index of the map centre. */
  public static TileIndex center(MapView v) {
    return v.getMap().calculateTileIndex();
  }

  public static Point centerPixel(MapView v) {
    return v.getMap().geoToPixel(v.getMapCenter());
  }

  /**
   * True when every sampled pixel above maxY shows the stand-in colour of the tile that the map
   * center, the tile order and the rotation put there.
   */
  public static boolean tilesShown(MapView v, float deg, int maxY) {
    Bitmap b = shot(v);
    Map m = v.getMap();
    TileIndex t = m.calculateTileIndex();
    int w = v.getViewWidth(), h = v.getViewHeight(), tw = m.getTileWidth(), th = m.getTileHeight();
    for (int sx = 3; sx < w; sx += 20) {
      for (int sy = 3; sy < maxY; sy += 20) {
        float[] u = {sx + .5f, sy + .5f};
        MapUtil.rotateItemFromCenter(-deg, u, w, h);
        int ux = (int) Math.floor(u[0]) - (w / 2 - t.pixel.x);
        int uy = (int) Math.floor(u[1]) - (h / 2 - t.pixel.y);
        int i = Math.floorMod(ux, tw), k = Math.floorMod(uy, th);
        if (i < 4 || k < 4 || i >= tw - 4 || k >= th - 4) {
          continue;
        }
        String url = url(v, t.x + Math.floorDiv(ux, tw), t.y + Math.floorDiv(uy, th));
        if (b.getPixel(sx, sy) != StandInServer.colorFor(url)) {
          return false;
        }
      }
    }
    return true;
  }
}
