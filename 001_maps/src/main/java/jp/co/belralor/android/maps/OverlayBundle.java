/*
 * Keeps the overlays in a synchronized list and passes drawing and input to them: drawing runs in
 * insertion order in two passes with shadows first, while each event goes to the newest overlay
 * first and stops at the first that returns true.
 */
package jp.co.belralor.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link Overlay}のリストを持ち、描画とイベントを各オーバーレイへ伝えます。
 */
final class OverlayBundle {

  /** オーバーレイのリストです。 */
  private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());

  /**
   * 影、その後に通常の描画を、追加した順に行います。
   * @param canvas キャンバス
   * @param mapView マップビュー
   * @param when 描画時刻
   */
  void draw(Canvas canvas, MapView mapView, long when) {
    // Holding the list's lock across both passes keeps other threads from changing it mid-draw.
    synchronized (overlays) {
      for (Overlay overlay : overlays) {
        overlay.draw(canvas, mapView, true);
      }
      for (Overlay overlay : overlays) {
        overlay.draw(canvas, mapView, false);
      }
    }
  }

  /**
   * タッチイベントを上(後に追加した方)から伝え、最初に消費したところで止めます。
   */
  boolean onTouchEvent(MotionEvent e, MapView mapView) {
    for (Overlay overlay : reversed()) {
      if (overlay.onTouchEvent(e, mapView)) {
        return true;
      }
    }
    return false;
  }

  /**
   * タップを上から伝え、最初に消費したところで止めます。
   */
  boolean onTap(GeoPoint geo, MapView mapView) {
    for (Overlay overlay : reversed()) {
      if (overlay.onTap(geo, mapView)) {
        return true;
      }
    }
    return false;
  }

  /**
   * キー押下を上から伝え、最初に消費したところで止めます。
   */
  boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
    for (Overlay overlay : reversed()) {
      if (overlay.onKeyDown(keyCode, event, mapView)) {
        return true;
      }
    }
    return false;
  }

  /**
   * キー解放を上から伝え、最初に消費したところで止めます。
   */
  boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
    for (Overlay overlay : reversed()) {
      if (overlay.onKeyUp(keyCode, event, mapView)) {
        return true;
      }
    }
    return false;
  }

  List<Overlay> getOverlays() {
    // Returns the live synchronized list; callers iterating it must lock on it themselves.
    return overlays;
  }

  /** 上から順のコピーです(イベント中のリスト変更に備えます)。 */
  private List<Overlay> reversed() {
    List<Overlay> copy;
    // Copying under the lock lets a handler add or remove overlays while an event is being
    // delivered without breaking the iteration.
    synchronized (overlays) {
      copy = new ArrayList<Overlay>(overlays);
    }
    Collections.reverse(copy);
    return copy;
  }
}
