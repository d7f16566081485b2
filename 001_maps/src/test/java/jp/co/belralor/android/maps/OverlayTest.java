/*
 * Checks the built-in zoom buttons and overlay dispatch. Each Rec overlay appends its name and one
 * letter per call to the shared log (s shadow, d draw, t touch, p tap, k key down, u key up). It
 * takes only the events listed in takes, so the log shows both the order of calls and where
 * dispatch stops. shows compares screenshots with button bitmaps to tell which image is drawn.
 */
package jp.co.belralor.android.maps;

import static jp.co.belralor.android.maps.Rig.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import jp.co.belralor.android.maps.example.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 7 (built-in zoom controls) and 10 (overlays) of 001, and the dispatch rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest {
  /**
   * Every Rec of a test shares this list, and each test instance starts with a fresh one.
   */
  final List<String> log = new ArrayList<>();

  /** Logs each call as name + event; takes the events named in takes. */
  class Rec extends Overlay {
    final String name, takes;

    Rec(String name, String takes) {
      this.name = name;
      this.takes = takes;
    }

    boolean on(String e) {
      log.add(name + e);
      // Returning true takes the event and stops its dispatch.
      return takes.contains(e);
    }

    @Override public void draw(Canvas c, MapView v, boolean shadow) {
      on(shadow ? "s" : "d");
    }
    @Override public boolean onTouchEvent(MotionEvent e, MapView v) {
      return on("t");
    }
    @Override public boolean onTap(GeoPoint g, MapView v) {
      return on("p");
    }
    @Override public boolean onKeyDown(int k, KeyEvent e, MapView v) {
      return on("k");
    }
    @Override public boolean onKeyUp(int k, KeyEvent e, MapView v) {
      return on("u");
    }
  }

  /** True when v shows the opaque pixels of art with its top left at (x, y). */
  static boolean shows(MapView v, Bitmap art, int x, int y) {
    Bitmap s = shot(v);
    // Every fourth pixel from 1 is checked; non-opaque pixels are skipped because the map shows
    // through them.
    for (int i = 1; i < art.getWidth(); i += 4) {
      for (int j = 1; j < art.getHeight(); j += 4) {
        int p = art.getPixel(i, j);
        if (Color.alpha(p) == 255 && s.getPixel(x + i, y + j) != p) {
          return false;
        }
      }
    }
    return true;
  }

  /** A map with operator overlay o, then overlays a (taking the events in aTakes) and b. */
  MapView recorded(String aTakes) {
    MapView v = view(null, 300, 300);
    // The operator overlay sits in its own list, which hears events after the plain overlays.
    v.getOperatorOverlays().add(new Rec("o", ""));
    v.getOverlays().add(new Rec("a", aTakes));
    v.getOverlays().add(new Rec("b", ""));
    return v;
  }

  /** A tap at the centre, then key A down and up. */
  static void tapAndKeys(MapView v) {
    // A tap is a touch down and a touch up, each dispatched, followed by the tap itself.
    tap(v, 150, 150);
    v.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    v.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
  }

  @Test
  public void job7_zoomButtonsShowPressZoomDisableAndGo() {
    authed();
    MapView v = Robolectric.buildActivity(MapActivity.class).setup().get().getMapView();
    idle();
    int[] heard = {0};
    v.getOnChangeZoomListeners().add(m -> heard[0]++);
    // The buttons sit 48 pixels above the bottom, zoom-in 53 from the right edge and zoom-out 53
    // left of it. The +24 offsets hit the inside of each button.
    int up = v.getWidth() - 53, down = up - 53, y = v.getHeight() - 48, z = v.getZoomLevel();
    assertTrue(shows(v, Bitmaps.btnZoomUp, up, y));
    assertTrue(shows(v, Bitmaps.btnZoomDown, down, y));
    touch(v, MotionEvent.ACTION_DOWN, down + 24, y + 24);
    // Pressing only swaps the image; the zoom changes on the tap.
    assertTrue(shows(v, Bitmaps.btnZoomDownPressed, down, y));
    touch(v, MotionEvent.ACTION_UP, down + 24, y + 24);
    assertTrue(shows(v, Bitmaps.btnZoomDown, down, y));
    assertEquals(z - 1, v.getZoomLevel());
    tap(v, up + 24, y + 24);
    assertEquals(z, v.getZoomLevel());
    // The listener heard one zoom-out and one zoom-in.
    assertEquals(2, heard[0]);

    v.getController().setZoom(v.getMaxZoomLevel());
    tap(v, up + 24, y + 24);
    // At the top level a zoom-in tap changes nothing, and the zoom-in button shows its disabled
    // image.
    assertEquals(v.getMaxZoomLevel(), v.getZoomLevel());
    assertTrue(shows(v, Bitmaps.btnZoomUpDisabled, up, y));
    v.getController().setZoom(1);
    tap(v, down + 24, y + 24);
    assertEquals(1, v.getZoomLevel());
    assertTrue(shows(v, Bitmaps.btnZoomDownDisabled, down, y));

    v.setBuiltInZoomControls(false);
    // Removal works by equality, which takes both built-in overlays out.
    assertTrue(v.getOverlays().isEmpty());
  }

  @Test
  public void job10_overlaysDrawShadowFirstAndHearTouchTapAndKeys() {
    MapView v = recorded("");
    shot(v);
    // Operator overlays draw first. Then every overlay draws its shadow pass before any of them
    // draws the real one.
    assertEquals(List.of("os", "od", "as", "bs", "ad", "bd"), log);
    log.clear();
    tapAndKeys(v);
    // Touches and keys go to the overlays last-added first, then to the operator overlays. A tap
    // yields two touch rounds, then one tap round.
    assertEquals(List.of("bt", "at", "ot", "bt", "at", "ot", "bp", "ap", "op",
        "bk", "ak", "ok", "bu", "au", "ou"), log);
  }

  @Test
  public void eventsStopAtTheFirstTakerButTapsReachBothBundles() {
    MapView v = recorded("tku");
    tapAndKeys(v);
    // A taken touch reaches neither the operator overlays nor the gesture detector: no tap.
    assertEquals(List.of("bt", "at", "bt", "at", "bk", "ak", "bu", "au"), log);
    log.clear();
    v.getOverlays().set(0, new Rec("a", ""));
    // b takes the tap, so a misses it while the operator overlay still gets it.
    v.getOverlays().set(1, new Rec("b", "p"));
    tap(v, 150, 150);
    assertEquals(List.of("bt", "at", "ot", "bt", "at", "ot", "bp", "op"), log);
  }
}
