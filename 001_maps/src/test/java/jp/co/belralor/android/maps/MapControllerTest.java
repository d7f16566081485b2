/*
 * Checks MapController. setCenter moves at once, and animateTo scrolls over the main looper to a
 * near target but jumps straight to a far one. setCenterAndZoom sets both with a single zoom
 * event. setZoom tells zoom listeners only when the level changes, then redraws and sends the zoom
 * log ping.
 */
package jp.co.belralor.android.maps;

import static jp.co.belralor.android.maps.Rig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 5 and 6 of 001: move and zoom through MapController. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapControllerTest {

  @Test
  public void job5_setCenterAnimateToAndSetCenterAndZoom() {
    MapView v = view(null, 300, 300);
    MapController c = v.getController();
    GeoPoint g = new GeoPoint(35000000, 135000000);
    c.setCenter(g);
    assertEquals(g, v.getMapCenter());
    await(() -> tilesShown(v, 0, 300));
    // Near targets are scrolled to in halving parts that must add up: odd and even halves, both signs.
    GeoPoint target = v.getProjection().fromPixels(150 + 77, 150 - 33);
    c.animateTo(target);
    // The centre is exactly on the target only after a second of looper time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(target, v.getMapCenter());
    await(() -> tilesShown(v, 0, 300));
    GeoPoint far = new GeoPoint(43000000, 141000000);
    c.animateTo(far);
    // This is checked without idling, because a far target is reached within the same call.
    assertEquals(far, v.getMapCenter());

    int[] zooms = {0};
    v.getOnChangeZoomListeners().add(m -> zooms[0]++);
    c.setCenterAndZoom(g, 6);
    assertEquals(g, v.getMapCenter());
    assertEquals(6, v.getZoomLevel());
    assertEquals(1, zooms[0]);
    await(() -> tilesShown(v, 0, 300));
  }

  @Test
  public void job6_setZoomRedrawsAndTellsListenersOnlyOnAChange() {
    MapView v = view(null, 300, 300);
    int[] zooms = {0};
    v.getOnChangeZoomListeners().add(m -> zooms[0]++);
    // The view starts at zoom 8, so the setZoom(8) below is no change and calls no listener.
    assertEquals(10, v.getMaxZoomLevel());
    v.getController().setZoom(8);
    assertEquals(0, zooms[0]);
    v.getController().setZoom(9);
    assertEquals(1, zooms[0]);
    assertEquals(9, v.getZoomLevel());
    await(() -> tilesShown(v, 0, 300));
    // A real zoom change also sends its log ping.
    await(() -> pinged("zoom"));
  }
}
