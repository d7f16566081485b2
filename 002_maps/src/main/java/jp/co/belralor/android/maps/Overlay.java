package jp.co.belralor.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * このクラスのサブクラスを作成してMapViewにオーバーレイすることが出来ます。
 *
 */
public abstract class Overlay {

	/**
	 * キャンバスを使用した描画処理をこのメソッドに書きます。
	 * @param canvas キャンバス
	 * @param mapView マップビュー
	 */
	public abstract void draw(Canvas canvas, MapView mapView);

	/**
	 * タッチイベントを処理します。
	 * @param e タッチイベント
	 * @param mapView マップビュー
	 * @return マップビューへのタッチイベントをさえぎる場合はtrue（つまり消費）を返します。
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {

		// By default the touch is not consumed, so OverlayBundle passes it on to the next overlay.
		return false;
	
	}

}
