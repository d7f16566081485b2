package jp.co.belralor.android.maps;

/**
 * マップ描画完了時の処理をするリスナーです。
 */
public interface OnCompleteListener {

    /**
     * 全てのマップタイルの取得が終わった時に呼ばれます。
     * @param mapView MapView
     */
    void onComplete(MapView mapView);
}
