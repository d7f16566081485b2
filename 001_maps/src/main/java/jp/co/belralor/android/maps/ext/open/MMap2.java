/*
 * Provides a tile map on an ellipsoidal Mercator projection with 128-pixel square tiles and a
 * fixed meters-per-pixel value for each zoom level. geoToMeter and meterToGeo convert between
 * microdegree points and projected meters, and the pixel conversions scale those meters by the
 * current zoom's UPP entry. getURL finds a tile's center in meters from the fixed north-west
 * origin. It converts that center back to degrees and asks the server for a 128x128 image centered
 * there.
 */
package jp.co.belralor.android.maps.ext.open;

import android.graphics.Point;

import java.util.Locale;

import jp.co.belralor.android.maps.GeoPoint;
import jp.co.belralor.android.maps.Map;
import jp.co.belralor.android.maps.MeterPoint;
import jp.co.belralor.android.maps.Tile;

public class MMap2 extends Map {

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
	private static final int TILE_WIDTH = 128;
	/** タイルの高さ */
	private static final int TILE_HEIGHT = 128;

	/** 地図画像のリクエストURL */
	private static final String MAP_URL = "http://cm01.belralor.co.jp/m/%s/Map?dtm=wgs&fxobj=0&size=128x128&&level=%d&center=%f,%f";

	/**
	 * Latitude 85° and longitude -180° in microdegrees. Tile (0,0) starts at this corner.
	 */
	protected GeoPoint tileOrigin = new GeoPoint(85000000, -180000000);

	private String key;
	private String user;

	public MMap2(String key) {
		super();
		this.key = key;
		// This name goes into each image URL's path and is also what toString returns.
		this.user = "belralor";
		setCenter(new GeoPoint(35641625, 139749803));
		setZoom(8);
	}

	@Override
	protected void setup() {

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
		// Index 0 of UPP holds 0, so the usable zooms run from 1 to 10.
		return UPP.length - 1;
	}

	@Override
	protected String getURL(Tile tile) {
		MeterPoint originMeter = geoToMeter(tileOrigin);
		// Tile size in meters at the current zoom; at zoom 8 this is 128 × 2.8222 ≈ 361.2 m.
		MeterPoint tileMeter = new MeterPoint(getTileWidth() * UPP[getZoom()], 
				getTileHeight() * UPP[getZoom()]);

		// タイル中心のメルカトル座標
		double x = originMeter.x + tile.getX() * tileMeter.x + tileMeter.x / 2;
		// Tile rows run south from the origin, and north is positive y.
		double y = originMeter.y - tile.getY() * tileMeter.y - tileMeter.y / 2;

		MeterPoint resultMeter = new MeterPoint(x, y);
		GeoPoint resultGeo = meterToGeo(resultMeter);

		// Locale.US keeps '.' as the decimal mark in %f. Longitude goes before latitude.
		return String.format(Locale.US, MAP_URL, user, getZoom(),
				resultGeo.getLongitudeE6() / 1E6, resultGeo.getLatitudeE6() / 1E6);
	}

	@Override
	protected Point geoToPixel(GeoPoint geo) {

		MeterPoint meter = geoToMeter(geo);

		// floor(v + 0.5) rounds to the nearest pixel. Pixels count from the projection's zero
		// point, the equator on longitude 0, not from tileOrigin, and y grows northward.
		int x = (int) Math.floor(meter.x / UPP[getZoom()] + 0.5);
		int y = (int) Math.floor(meter.y / UPP[getZoom()] + 0.5);

		return new Point(x, y);
	}

	@Override
	protected GeoPoint pixelToGeo(Point pixel) {
		return meterToGeo(new MeterPoint(pixel.x * UPP[getZoom()], pixel.y * UPP[getZoom()]));
	}

	protected MeterPoint geoToMeter(GeoPoint geo) {
		double radlat = Math.toRadians(geo.getLatitudeE6() / 1E6);
		double radlon = Math.toRadians(geo.getLongitudeE6() / 1E6);
		// At the equator sinphi is 0 and tsfn is tan(π/4) = 1, so y is 0.
		double x = A * radlon;
		double sinphi = E * Math.sin(radlat);
		double tsfni = Math.pow((1.0 - sinphi) / (1.0 + sinphi), 0.5 * E);
		double tsfn = Math.tan(0.5 * (Math.PI / 2 - radlat)) / tsfni;
		double y = -A * Math.log(tsfn);
		return new MeterPoint(x, y);
	}

	protected GeoPoint meterToGeo(MeterPoint meter) {
		double ilng = Math.toDegrees(meter.x / A);
		double ts = Math.exp(-meter.y / A);
		// The starting guess uses the spherical formula. The loop below refines it until a step is
		// under 1e-9 radians or 15 rounds have run.
		double phi = Math.PI / 2 - 2 * Math.atan(ts);
		double dphi = 1.0d;
		// 緯度を反復計算で求める
		for (int i = 0; (Math.abs(dphi) > 1E-09d) && (i < 15); i++) {
			double con = E * Math.sin(phi);
			dphi = Math.PI / 2 - 2 * Math.atan(ts * Math.pow((1.0 - con) / (1.0 + con), 0.5 * E)) - phi;
			phi += dphi;
		}
		double ilat = Math.toDegrees(phi);
		// The int cast truncates toward zero to whole microdegrees.
		return new GeoPoint((int) (ilat * 1E6), (int) (ilng * 1E6));
	}

	@Override
	public GeoPoint getOrigin() {
		return tileOrigin;
	}

	@Override
	protected String getKey() {
		return key;
	}

	/**
	 * 地図のユーザー名を返します(ログに送られます)。
	 */
	@Override
	public String toString() {
		return user;
	}

}
