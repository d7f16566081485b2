/*
 * Defines an overlay that uses its own meters-per-pixel table for zooms 1 to 6 and builds tile
 * URLs from the zoom and the tile's column and row. The name "teiden" is handed to the superclass.
 */
package jp.co.belralor.android.maps.ext.open;

import jp.co.belralor.android.maps.MMap;
import jp.co.belralor.android.maps.Tile;

/**
 * 停電情報Overlay
 *
 */
public class TeidenMap extends MMap {

	/** ズームレベルごとの1ピクセルあたりの長さ[m] */
	private static final double[] UPP = {
			0,
			317.499828550093,
			105.833276183364,
			52.9166380916821,
			26.4583190458411,
			7.40832933283549,
			2.82222069822305
			};

	private String key;

	public TeidenMap(String key) {
		super("teiden");
		this.key = key;
	}

	/**
	 * The static array itself is returned, not a copy, so all instances share it.
	 */
	@Override
	protected double[] getUPP() {
		return UPP;
	}

	@Override
	protected String getURL(Tile tile) {
		// The server level is the zoom plus 2, e.g. zoom 1 requests level 3.
		return String.format(
					"http://cm01.belralor.co.jp/m/%s/Tile/%d/%d_%d?&v=%s",
					user, getZoom() + 2, tile.getX(), tile.getY(), version);
	}

	@Override
	protected String getKey() {
		return key;
	}

}
