/*
 * Tests label and background tile layers on a MapView. Seen records each label tile once its
 * reflect has run, and labelled waits until one such tile has arrived for every visible tile.
 * Other tests read SVG text with SVGParser and check how distinct hides labels whose rectangles
 * collide. count tallies exact pixel matches in a screenshot.
 */
package jp.co.belralor.android.maps.ext.open;

import static jp.co.belralor.android.maps.Rig.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import jp.co.belralor.android.maps.BitmapCache;
import jp.co.belralor.android.maps.MapView;
import jp.co.belralor.android.maps.TileIndex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.StandInServer;

/** Job 11 of 001 (label and background layers), SVGParser and the rules of distinct(). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersTest {
  /**
   * Base of the background tile URLs. A tile's file is y * 57 + x - 1000 followed by .png, as the
   * background test builds it.
   */
  static final String SVG = "http://labs.tiles.example/blog/member/svg/01/000/000/001/";
  final List<ChuukiTile> seen = new ArrayList<>();

  /** A label layer whose tiles are seen once their labels are in. */
  class Seen extends ChuukiTile {
    Seen(MapView v) {
      super(v);
    }

    @Override public void reflect(Object r) {
      super.reflect(r);
      // The tile is added only after super.reflect, so a tile in seen already has its labels.
      seen.add(this);
    }
  }

  MapView labelled() {
    MapView v = view();
    v.getLayers().add(new Seen(v));
    size(v, 256, 256);
    // Expects one reflect per tile, which is xCount times yCount for the 256 by 256 view.
    await(() -> seen.size() == v.getXCount() * v.getYCount());
    return v;
  }

  static int count(Bitmap b, int color) {
    int n = 0;
    for (int x = 0; x < b.getWidth(); x++) {
      for (int y = 0; y < b.getHeight(); y++) {
        // Only exact ARGB matches count, so blended edge pixels are not tallied.
        n += b.getPixel(x, y) == color ? 1 : 0;
      }
    }
    return n;
  }

  static InputStream in(String s) {
    return new ByteArrayInputStream(s.getBytes());
  }

  @Test
  public void job11_labelTilesAreParsedDrawnAndTheOverlappingOneHidden() {
    MapView v = labelled();
    for (ChuukiTile t : seen) {
      List<Chuuki> l = t.getChuukis();
      // The first label carries the tile's own number; for example, x 1001 and y 0 give 0 * 57 +
      // 1001 - 1000 = 1, so the label is A1-1.
      assertEquals("A" + (t.getY() * 57 + t.getX() - 1000) + "-1", l.get(0).value);
      assertEquals(List.of(false, true, false, false),
          List.of(l.get(0).hidden, l.get(1).hidden, l.get(2).hidden, l.get(3).hidden));
    }
    Bitmap b = shot(v);
    assertTrue(count(b, Color.parseColor("#203060")) > 0);
    assertTrue(count(b, Color.parseColor("#206030")) > 0);
    assertEquals(0, count(b, Color.parseColor("#602030")));
  }

  @Test
  public void job11_backgroundTilesShowAndAreKeptChuukiTileBDrawsItsBitmap() {
    MapView v = view();
    v.getLayers().add(new BackgroundTile(v));
    size(v, 256, 256);
    TileIndex t = center(v);
    String url = SVG + (t.y * 57 + t.x - 1000) + ".png";
    await(() -> shot(v).getPixel(128, 128) == StandInServer.colorFor(url));
    // The fetched bitmap stays in BitmapCache under its URL, which lets the second view below draw
    // it with no new request.
    assertNotNull(BitmapCache.get(url));
    S.clearRequests();
    MapView again = view();
    again.getLayers().add(new BackgroundTile(again));
    size(again, 256, 256);
    await(() -> shot(again).getPixel(128, 128) == StandInServer.colorFor(url));
    assertTrue(S.requests(url).isEmpty());

    MapView b = view();
    b.getLayers().add(new ChuukiTileB(b));
    size(b, 256, 256);
    await(() -> count(shot(b), Color.rgb(50, 80, 80)) > 0);
  }

  @Test
  public void svgParserReadsTextPositionSizeColourAndTheMapTypeface() {
    MapView v = view();
    v.setTypeface(Typeface.MONOSPACE);
    List<Chuuki> l = SVGParser.parse(in("<svg xmlns=\"http://www.w3.org/2000/svg\"><g>"
        + "<text x=\"12.7\" y=\"30\" font-size=\"20\" fill=\"#ff0000\">Ab</text></g>"
        + "<rect x=\"1\"/><text x=\"3\" y=\"4\">c</text></svg>"), v);
    // The rect is skipped and only text elements become labels, including text nested in a g
    // element.
    assertEquals(2, l.size());
    Chuuki a = l.get(0), c = l.get(1);
    // The position is truncated, so 12.7 gives 12, and the paint takes the font-size 20 and the
    // fill as red.
    assertEquals(List.of(12, 30, "Ab", 20f, Color.RED),
        List.of(a.x, a.y, a.value, a.paint.getTextSize(), a.paint.getColor()));
    assertSame(Typeface.MONOSPACE, a.paint.getTypeface());
    // Without font-size or fill, a label falls back to size 16 and black.
    assertEquals(List.of(3, 4, "c", 16f, Color.BLACK),
        List.of(c.x, c.y, c.value, c.paint.getTextSize(), c.paint.getColor()));
    // A broken tile keeps the labels read before the fault.
    assertEquals(1, SVGParser.parse(in("<svg><text x=\"1\" y=\"2\">a</text><text"), v).size());
  }

  @Test
  public void distinctEarlierLabelWinsHiddenHidesNothingAndRotationCounts() {
    MapView v = labelled();
    ArrayList<Chuuki> l = seen.get(0).getChuukis();
    Paint p = new Paint();
    p.setTextSize(16);
    Chuuki a = new Chuuki(0, 50, "MMMM", p);
    int w = a.getRect().width(), h = a.getRect().height();
    // All three labels are w wide. b starts at w - 5, 5 pixels inside a, and c starts at 2w - 8, 3
    // pixels inside b's right edge at 2w - 5, so c overlaps b but not a.
    Chuuki b = new Chuuki(w - 5, 52, "MMMM", p), c = new Chuuki(2 * w - 8, 50, "MMMM", p);
    l.clear();
    l.addAll(List.of(a, b, c));
    v.distinct();
    // b loses to the earlier a, and c survives because a label that is already hidden hides
    // nothing.
    assertEquals(List.of(false, true, false), List.of(a.hidden, b.hidden, c.hidden));
    // After hiding b, a still hides e, which overlaps a but not the part a shares with b.
    Chuuki e = new Chuuki(10 - w, 50, "MMMM", p);
    l.clear();
    l.addAll(List.of(a, b, e));
    v.distinct();
    assertEquals(List.of(false, true, true), List.of(a.hidden, b.hidden, e.hidden));

    Chuuki d = new Chuuki(0, 50 + h + 2, "MMMM", p);
    l.clear();
    l.addAll(List.of(a, d));
    v.distinct();
    assertFalse(d.hidden);
    // After a 90 degree turn, the h + 2 gap no longer keeps d clear of a.
    v.rotate(90);
    v.distinct();
    assertTrue(d.hidden);
  }
}
