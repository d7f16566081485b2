/*
 * Projection measured from the map's current center in both directions, delegating to MapView, so
 * results change whenever the map scrolls; fromPixels expects unrotated view coordinates.
 */
package jp.co.belralor.android.maps;

import android.graphics.Point;

/**
 * マップの中心を基準に、GeoPointとピクセル座標を変換する{@link Projection}です。
 */
public class PixelConverter implements Projection {

    private final MapView mapView;

    /**
     * コンストラクタ。
     * @param mapView MapView
     */
    public PixelConverter(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public Point toPixels(GeoPoint in, Point out) {
        return mapView.toPixels(in, mapView.getMapCenter(), out);
    }

    @Override
    public GeoPoint fromPixels(int x, int y) {
        return mapView.fromPixels(mapView.getMapCenter(), x, y);
    }
}
