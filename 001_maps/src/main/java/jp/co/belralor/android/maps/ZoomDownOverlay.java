/*
 * Draws the zoom-out button at the bottom right of the view, left of the zoom-in button, and
 * lowers the zoom level by one when a tap lands on it. A touch inside the button only swaps the
 * bitmap between pressed and normal and is never taken, so the same press still reaches the
 * gesture handling that produces onTap. The bitmap in use is kept in currentButton between draws.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

/**
 * ズームダウンボタンを表示するオーバーレイです。<br>
 * ズームアップボタンの左隣に表示します。
 */
public class ZoomDownOverlay extends Overlay {

  /** 最小ズームです(UPPの0番目は使いません)。 */
  private static final int MIN_ZOOM = 1;

  /** ボタン右側の余白です。 */
  private static final int MARGIN_RIGHT = 5;

  /** 現在のボタンです。 */
  private Bitmap currentButton;

  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {

    // The bitmap is filled in on the first draw rather than at construction; while it is not
    // loaded the field stays null and nothing is drawn.
    if (currentButton == null) {
      currentButton = Bitmaps.btnZoomDown;
    }

    if (currentButton != null && !shadow) {
      Bitmap button = currentButton;
      if (mapView.getZoomLevel() <= MIN_ZOOM) {
        // 最小ズームの場合は差し替えます。
        button = Bitmaps.btnZoomDownDisabled;
      }
      canvas.drawBitmap(button, left(mapView),
          mapView.getHeight() - currentButton.getHeight(), null);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e, MapView mapView) {
    Point p = new Point((int) e.getX(), (int) e.getY());
    if (inside(p, mapView)) {
      switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        currentButton = Bitmaps.btnZoomDownPressed;
        break;
      case MotionEvent.ACTION_UP:
        currentButton = Bitmaps.btnZoomDown;
        break;
      }
    }
    return false;
  }

  @Override
  public boolean onTap(GeoPoint geo, MapView mapView) {
    Projection projection = mapView.getProjection();
    // The tap arrives as a map point, so it is turned back into screen pixels to test it against
    // the button rectangle.
    Point p = projection.toPixels(geo, null);
    if (inside(p, mapView)) {
      int zoom = mapView.getZoomLevel();
      zoom--;
      // At zoom 1 the decrement gives 0, which is below MIN_ZOOM, so the tap does nothing.
      if (zoom >= MIN_ZOOM) {
        mapView.getController().setZoom(zoom);
      }
    }
    return false;
  }

  /** 同じ種類のオーバーレイと等しいとします({@link MapView#setBuiltInZoomControls(boolean)})。 */
  @Override
  public boolean equals(Object o) {
    return o instanceof ZoomDownOverlay;
  }

  @Override
  public int hashCode() {
    return ZoomDownOverlay.class.hashCode();
  }

  /** ボタンの左端です。ズームアップボタンの左に並べます。 */
  private int left(MapView mapView) {
    // For example, with 48-pixel buttons on a 300-pixel view, upWidth is 53 and the left edge is
    // 300 − 53 − 48 − 5 = 194. Without a zoom-in bitmap the button sits 5 pixels from the right
    // edge.
    int upWidth = Bitmaps.btnZoomUp == null ? 0 : Bitmaps.btnZoomUp.getWidth() + MARGIN_RIGHT;
    return mapView.getWidth() - upWidth - Bitmaps.btnZoomDown.getWidth() - MARGIN_RIGHT;
  }

  private boolean inside(Point p, MapView mapView) {
    if (Bitmaps.btnZoomDown == null) {
      return false;
    }
    int minx = left(mapView);
    int maxx = minx + Bitmaps.btnZoomDown.getWidth();
    int miny = mapView.getHeight() - Bitmaps.btnZoomDown.getHeight();
    int maxy = mapView.getHeight();
    // The bounds are inclusive, so the column just right of the bitmap and the row just below it
    // still count as inside.
    if (p.x >= minx && p.x <= maxx && p.y >= miny && p.y <= maxy) {
      return true;
    }
    return false;
  }
}
