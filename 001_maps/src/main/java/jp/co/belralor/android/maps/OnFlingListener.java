package jp.co.belralor.android.maps;

import android.view.MotionEvent;

/**
 * フリック時の処理をするリスナーです。
 */
public interface OnFlingListener {

    /**
     * フリックされた時に呼ばれます。
     * @param mapView MapView
     * @param e1 フリック開始のイベント
     * @param e2 フリック終了のイベント
     * @param velocityX X方向の速度
     * @param velocityY Y方向の速度
     */
    void onFling(MapView mapView, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
