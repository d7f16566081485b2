/*
 * Checks Projection conversions both ways, the spans computed from the view's edges, rotation of
 * the map about the view centre, and the Affine helpers.
 */
package jp.co.belralor.android.maps;

import static jp.co.belralor.android.maps.Rig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 8, 9 and 15 of 001: projection, spans, rotation and Affine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectionTest {

  @Test
  public void job8_projectionRoundTripsAlsoRotatedAndSpans() {
    MapView v = view(null, 300, 200);
    Projection p = v.getProjection();
    GeoPoint g = p.fromPixels(100, 50);
    Point out = new Point();
    // toPixels fills in and returns the very Point it is given.
    assertSame(out, p.toPixels(g, out));
    assertEquals(new Point(100, 50), out);
    assertEquals(g, p.fromPixels(out.x, out.y));
    // The latitude span is the difference between the top and bottom edges at mid width; the
    // longitude span is taken likewise across the view at mid height.
    assertEquals(p.fromPixels(150, 0).getLatitudeE6() - p.fromPixels(150, 200).getLatitudeE6(),
        v.getLatitudeSpan());
    assertEquals(p.fromPixels(300, 100).getLongitudeE6() - p.fromPixels(0, 100).getLongitudeE6(),
        v.getLongitudeSpan());
    assertTrue(v.getLatitudeSpan() > 0 && v.getLongitudeSpan() > 0);

    // Turned once about the view center (150, 100).
    v.rotate(90);
    // The point (100, 50) is 50 left of and 50 above the centre; turned 90 it is 50 right and 50
    // above, at (200, 50).
    assertEquals(new Point(200, 50), p.toPixels(g, out));
    // With null, a new Point with the same values is returned.
    assertEquals(new Point(200, 50), p.toPixels(g, null));
  }

  @Test
  public void job9_rotateTurnsTheMapAndTurnsTouchesBack() {
    MapView v = view(null, 300, 300);
    v.rotate(90);
    await(() -> tilesShown(v, 90, 300));
    Point p0 = centerPixel(v);
    // Leftwards on the screen is downwards on the map turned by 90: the map goes north.
    drag(v, -20, 0, 3);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The move is 61, as on the unturned map, but along y instead of x.
    assertEquals(new Point(p0.x, p0.y + 61), centerPixel(v));
  }

  @Test
  public void job15_affineTurnsPointsAndBoundsTheTurnedRectangle() {
    double[] d = Affine.affine(10, 0, 90);
    // The point (10, 0) turned 90 gives (0, 10).
    assertEquals(0, d[0], 1E-9);
    assertEquals(10, d[1], 1E-9);
    // A 100 by 50 rectangle turned 90 is bounded by 50 by 100.
    assertArrayEquals(new int[] {50, 100}, Affine.rexy(100, 50, 90));
    // Turned 45, each side of the bound is (100 + 50) × cos 45 ≈ 106.07, which gives 106.
    assertArrayEquals(new int[] {106, 106}, Affine.rexy(100, 50, 45));
  }
}
