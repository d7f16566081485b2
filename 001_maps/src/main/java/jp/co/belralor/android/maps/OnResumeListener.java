package jp.co.belralor.android.maps;

/**
 * マップ再開時の処理をするリスナーです。
 */
public interface OnResumeListener {

    /**
     * マップが再び表示された時に呼ばれます。
     * @param mapView MapView
     */
    void onResume(MapView mapView);
}
