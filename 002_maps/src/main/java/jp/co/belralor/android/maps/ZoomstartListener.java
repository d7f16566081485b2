package jp.co.belralor.android.maps;

/**
 * MapView のズーム開始を受け取るリスナーです。
 *
 */
public interface ZoomstartListener {

	/**
	 * 地図のズームが始まるときに呼ばれます。
	 * @param mapView マップビュー
	 */
	public void zoomstart(MapView mapView);

}
