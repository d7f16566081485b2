package jp.co.belralor.android.maps;

/**
 * MapView の移動終了を受け取るリスナーです。
 *
 */
public interface MoveendListener {

	/**
	 * 地図の移動が終わったときに呼ばれます。
	 * @param mapView マップビュー
	 */
	public void moveend(MapView mapView);

}
