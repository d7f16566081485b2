package jp.co.belralor.android.maps;

/**
 * MapView のズーム終了を受け取るリスナーです。
 *
 */
public interface ZoomendListener {

	/**
	 * 地図のズームが終わったときに呼ばれます。
	 * @param mapView マップビュー
	 */
	public void zoomend(MapView mapView);

}
