/*
 * Tests a tile's centre against the padded bounds in MapRectangle and asks the MapView to handle
 * each side it has passed. A tile beyond a corner triggers two handlers.
 */
package jp.co.belralor.android.maps;

/**
 * マップ外のタイル情報を読み込むリスナーです。
 * */
public class OutListener {

	private MapView mapView;

	OutListener(MapView mapView) {
		this.mapView = mapView;
	}
	
	final void loadNeighbors(Tile tile) {
		// Centre of a 256-pixel tile.
		int tileLeft = tile.getX() + (256 / 2);
		int tileTop = tile.getY() + (256 / 2);

		if (tileLeft < MapRectangle.getMinX()) {
			mapView.handleOutLeft(tile);
		}

		if (tileTop < MapRectangle.getMinY()) {
			mapView.handleOutTop(tile);
		}

		if (tileLeft > MapRectangle.getMaxX()) {
			mapView.handleOutRight(tile);
		}

		if (tileTop > MapRectangle.getMaxY()) {
			mapView.handleOutBottom(tile);
		}
	}
}
