package jp.co.belralor.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * このクラスのサブクラスを作成してMapViewにオーバーレイすることが出来ます。
 */
public abstract class Overlay {

  /**
   * キャンバスを使用した描画処理をこのメソッドに書きます。<br>
   * 影の描画とそれ以外の描画で2回呼ばれます。
   * @param canvas キャンバス
   * @param mapView マップビュー
   * @param shadow 影を描画する場合はtrue
   */
  public abstract void draw(Canvas canvas, MapView mapView, boolean shadow);

  /**
   * タッチイベントを処理します。
   * @param e タッチイベント
   * @param mapView マップビュー
   * @return タッチイベントを消費する場合はtrue
   */
  public boolean onTouchEvent(MotionEvent e, MapView mapView) {
    return false;
  }

  /**
   * タップを処理します。
   * @param geo タップした地点
   * @param mapView マップビュー
   * @return タップを消費する場合はtrue
   */
  public boolean onTap(GeoPoint geo, MapView mapView) {
    return false;
  }

  /**
   * キー押下を処理します。
   * @param keyCode キーコード
   * @param event キーイベント
   * @param mapView マップビュー
   * @return キーイベントを消費する場合はtrue
   */
  public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
    return false;
  }

  /**
   * キー解放を処理します。
   * @param keyCode キーコード
   * @param event キーイベント
   * @param mapView マップビュー
   * @return キーイベントを消費する場合はtrue
   */
  public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
    return false;
  }
}
