/*
 * Tile map on an ellipsoidal Mercator projection with 256-pixel square tiles, where each zoom
 * level's meters per pixel come from the UPP table. geoToPixel and pixelToGeo convert between E6
 * degrees and pixels from the projection's zero point, north positive, and getURL fills each tile
 * address with user, zoom, tile numbers and version. A subclass can override getUPP, and the
 * maximum zoom follows its length.
 */
package jp.co.belralor.android.maps;

import android.graphics.Point;

import jp.co.belralor.android.maps.conf.Constants;

/**
 * 楕円体メルカトル図法の256x256ピクセルのタイル地図です。<br>
 * ズームレベルごとの1ピクセルあたりの長さ(UPP)を{@link #getUPP()}が返し、
 * タイルは cm01.belralor.co.jp/m/{user}/Tile/{level}/{x}_{y} から取得します。
 */
public class MMap extends Map {

	/** 楕円体の長半径[m] */
	private static final double A = 6378137;
	/** 楕円体の離心率 */
	private static final double E = 0.08181919084d;

	/** ズームレベルごとの1ピクセルあたりの長さ[m] */
	private static final double[] UPP = {
			0,
			2751.66518076747,
			529.166380916821,
			317.499828550093,
			105.833276183364,
			52.9166380916821,
			26.4583190458411,
			7.40832933283549,
			2.82222069822305,
			1.05833276183364,
			0.529166380916821
			};

	/** タイルの幅 */
	private static final int TILE_WIDTH = 256;
	/** タイルの高さ */
	private static final int TILE_HEIGHT = 256;

	/** 初期のズームレベル */
	private static final int DEFAULT_ZOOM = 8;

	/** タイル番号の原点 */
	private static final GeoPoint TILE_ORIGIN = new GeoPoint(85000000, -180000000);

	/** 地図のユーザー名、タイルのURLに入ります */
	protected String user;

	/** タイルのバージョン、タイルのURLに入ります */
	protected String version = Constants.API_VERSION;

	/**
	 * コンストラクタ。
	 * @param user 地図のユーザー名
	 */
	public MMap(String user) {
		super();
		this.user = user;
		setCenter(new GeoPoint(35641625, 139749803));
		// Maps with fewer levels start at their own maximum.
		setZoom(Math.min(DEFAULT_ZOOM, getMaxZoomLevel()));
	}

	/**
	 * The index is the zoom level; index 0 holds 0, so levels run from 1 to 10.
	 * @return ズームレベルごとの1ピクセルあたりの長さ[m]
	 */
	protected double[] getUPP() {
		return UPP;
	}

	@Override
	protected void setup() {
		// Nothing to load: the map is made from its user and the UPP table alone.
	}

	@Override
	protected int getTileWidth() {
		return TILE_WIDTH;
	}

	@Override
	protected int getTileHeight() {
		return TILE_HEIGHT;
	}

	@Override
	protected int getMaxZoomLevel() {
		// Because index 0 is a placeholder, a table of n entries allows levels 1 to n-1.
		return getUPP().length - 1;
	}

	@Override
	protected GeoPoint getOrigin() {
		return TILE_ORIGIN;
	}

	@Override
	protected String getURL(Tile tile) {
		return String.format(
				"http://cm01.belralor.co.jp/m/%s/Tile/%d/%d_%d?&v=%s",
				user, getZoom(), tile.getX(), tile.getY(), version);
	}

	@Override
	protected Point geoToPixel(GeoPoint geo) {
		double radlat = Math.toRadians(geo.getLatitudeE6() / 1E6);
		double radlon = Math.toRadians(geo.getLongitudeE6() / 1E6);
		double sinphi = E * Math.sin(radlat);
		// tsfni corrects for the ellipsoid's eccentricity; with E = 0 it is 1 and y reduces to
		// spherical Mercator.
		double tsfni = Math.pow((1.0 - sinphi) / (1.0 + sinphi), 0.5 * E);
		double tsfn = Math.tan(0.5 * (Math.PI / 2 - radlat)) / tsfni;
		double upp = getUPP()[getZoom()];
		// Adding 0.5 before floor rounds to the nearest pixel; longitude 0 gives x = 0 and the
		// equator gives y = 0.
		int x = (int) Math.floor(A * radlon / upp + 0.5);
		int y = (int) Math.floor(-A * Math.log(tsfn) / upp + 0.5);
		return new Point(x, y);
	}

	@Override
	protected GeoPoint pixelToGeo(Point pixel) {
		double upp = getUPP()[getZoom()];
		double ilng = Math.toDegrees(pixel.x * upp / A);
		double ts = Math.exp(-pixel.y * upp / A);
		double phi = Math.PI / 2 - 2 * Math.atan(ts);
		double dphi = 1.0d;
		// 緯度を反復計算で求める
		for (int i = 0; (Math.abs(dphi) > 1E-09d) && (i < 15); i++) {
			double con = E * Math.sin(phi);
			dphi = Math.PI / 2 - 2 * Math.atan(ts * Math.pow((1.0 - con) / (1.0 + con), 0.5 * E)) - phi;
			phi += dphi;
		}
		// The casts truncate toward zero rather than rounding.
		return new GeoPoint((int) (Math.toDegrees(phi) * 1E6), (int) (ilng * 1E6));
	}

	/**
	 * 地図のユーザー名を返します(ログに送られます)。
	 */
	@Override
	public String toString() {
		return user;
	}
}
