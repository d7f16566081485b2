package jp.co.belralor.android.maps;

/**
 * マップの制御コントローラです。<br>
 * 利用者はこのクラスを介して、マップの中心とズームレベルを変えます。
 */
public class MapController {

    private final MapView mapView;

    /**
     * コンストラクタ。
     * @param mapView MapView
     */
    public MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * ズームレベルを設定します。変わった場合はズーム時のリスナーを呼び出します。
     * @param zoom ズームレベル
     */
    public void setZoom(int zoom) {
        mapView.setZoom(zoom);
    }

    /**
     * マップの中心を設定します。
     * @param center マップの中心
     */
    public void setCenter(GeoPoint center) {
        mapView.setCenter(center);
    }

    /**
     * 指定地点へ移動します。近い場合はアニメーションでスクロールします。
     * @param geo 移動先
     */
    public void animateTo(GeoPoint geo) {
        mapView.animateTo(geo);
    }

    /**
     * マップの中心とズームレベルを設定します。
     * @param center マップの中心
     * @param zoom ズームレベル
     */
    public void setCenterAndZoom(GeoPoint center, int zoom) {
        mapView.setCenterAndZoom(center, zoom);
    }

    /**
     * マップクラスを返します。
     * @return マップクラス
     */
    public Map getMap() {
        return mapView.getMap();
    }
}
