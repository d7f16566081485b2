/*
 * Draws a zoom-in button in the bottom-right corner of the map and zooms in one level when that
 * spot is tapped. draw takes its image from the shared currentButton field, which onTouchEvent
 * swaps between the normal and pressed images. At maximum zoom a disabled image is drawn in its
 * place. inside hit-tests with the normal image's size and the same corner offsets as draw, so
 * touches and taps react to the rectangle the button covers.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

/**
 * ズームアップボタンを表示するオーバーレイです。
 */
public class ZoomUpOverlay extends Overlay {

  /** 現在のボタンです。 */
  private Bitmap currentButton;

  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {

    // Filled lazily because the shared bitmaps may not be loaded yet; while it stays null nothing
    // is drawn.
    if (currentButton == null) {
      currentButton = Bitmaps.btnZoomUp;
    }

    if (currentButton != null && !shadow) {
      int viewWidth = mapView.getWidth();
      int viewHeight = mapView.getHeight();
      int bitmapWidth = currentButton.getWidth();
      int bitmapHeight = currentButton.getHeight();
      int marginright = 5;
      int marginbottom = 0;
      Bitmap button = currentButton;
      // Only the drawn image changes here, and currentButton keeps its value.
      if (mapView.getZoomLevel() == mapView.getMaxZoomLevel()) {
        // 最大ズームの場合は差し替えます。
        button = Bitmaps.btnZoomUpDisabled;
      }
      // With a 480x800 view and a 40x40 image, the button is drawn at (435, 760).
      canvas.drawBitmap(button,
          viewWidth - bitmapWidth - marginright,
          viewHeight - bitmapHeight - marginbottom, null);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e, MapView mapView) {
    Point p = new Point((int) e.getX(), (int) e.getY());
    if (inside(p, mapView)) {
      switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        currentButton = Bitmaps.btnZoomUpPressed;
        break;
      case MotionEvent.ACTION_UP:
        currentButton = Bitmaps.btnZoomUp;
        break;
      }
    }
    // Only the image is swapped, and false leaves the event unconsumed.
    return false;
  }

  @Override
  public boolean onTap(GeoPoint geo, MapView mapView) {
    Projection projection = mapView.getProjection();
    // Turns the tapped geographic point back into view pixels for the hit test.
    Point p = projection.toPixels(geo, null);
    if (inside(p, mapView)) {
      int zoom = mapView.getZoomLevel();
      zoom++;
      // At the maximum level a tap does nothing.
      if (zoom <= mapView.getMaxZoomLevel()) {
        mapView.getController().setZoom(zoom);
      }
    }
    return false;
  }

  /** 同じ種類のオーバーレイと等しいとします({@link MapView#setBuiltInZoomControls(boolean)})。 */
  @Override
  public boolean equals(Object o) {
    return o instanceof ZoomUpOverlay;
  }

  @Override
  public int hashCode() {
    // Every instance shares one hash, which matches equals treating all instances as equal.
    return ZoomUpOverlay.class.hashCode();
  }

  private boolean inside(Point p, MapView mapView) {
    if (Bitmaps.btnZoomUp == null) {
      return false;
    }
    int viewWidth = mapView.getWidth();
    int viewHeight = mapView.getHeight();
    int bitmapWidth = Bitmaps.btnZoomUp.getWidth();
    int bitmapHeight = Bitmaps.btnZoomUp.getHeight();
    // draw と同じ右側の余白を空けます。
    int marginright = 5;
    int minx = viewWidth - bitmapWidth - marginright;
    int maxx = viewWidth - marginright;
    int miny = viewHeight - bitmapHeight;
    int maxy = viewHeight;
    // Bounds are inclusive, so with the numbers above x from 435 to 475 and y from 760 to 800
    // count as hits.
    if (p.x >= minx && p.x <= maxx && p.y >= miny && p.y <= maxy) {
      return true;
    }
    return false;
  }
}
