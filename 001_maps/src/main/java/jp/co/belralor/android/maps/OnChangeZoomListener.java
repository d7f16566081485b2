package jp.co.belralor.android.maps;

/**
 * ズーム時の処理をするリスナーです。
 */
public interface OnChangeZoomListener {

    /**
     * ズームレベルが変わった時に呼ばれます。
     * @param mapView MapView
     */
    void onChangeZoom(MapView mapView);
}
