/*
 * Maps geographic points straight onto pixels: longitude in millionths becomes x and latitude
 * becomes y. The map has a single zoom level, 256-pixel tiles and both its origin and center at
 * (0, 0).
 */
package jp.co.belralor.android.maps.ext.open;

import android.graphics.Point;

import jp.co.belralor.android.maps.GeoPoint;
import jp.co.belralor.android.maps.Map;
import jp.co.belralor.android.maps.Tile;

/**
 * むりやり汎用化したやつ。
 */
public class HanyouMap extends Map {

  public HanyouMap() {
    setCenter(new GeoPoint(0, 0));
  }

  @Override
  protected Point geoToPixel(GeoPoint geo) {
    // Longitude becomes x and latitude becomes y, so (35000000, 139000000) becomes pixel
    // (139000000, 35000000).
    return new Point(geo.getLongitudeE6(), geo.getLatitudeE6());
  }

  @Override
  protected int getMaxZoomLevel() {
    return 1;
  }

  @Override
  protected GeoPoint getOrigin() {
    return new GeoPoint(0, 0);
  }

  @Override
  protected int getTileHeight() {
    return 256;
  }

  @Override
  protected int getTileWidth() {
    return 256;
  }

  @Override
  protected String getURL(Tile tile) {
    return "";
  }

  @Override
  protected GeoPoint pixelToGeo(Point pixel) {
    // This reverses geoToPixel, because GeoPoint takes latitude first.
    return new GeoPoint(pixel.y, pixel.x);
  }

  @Override
  protected void setup() {

  }

}
