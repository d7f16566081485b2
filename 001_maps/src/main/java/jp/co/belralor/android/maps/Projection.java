package jp.co.belralor.android.maps;

import android.graphics.Point;

/**
 * GeoPointとビュー上のピクセル座標を相互に変換します。
 */
public interface Projection {

    /**
     * GeoPointをビュー上のピクセル座標に変換します。回転に対応しています。
     * @param in GeoPoint
     * @param out ピクセル座標を代入する引数、nullの場合は新しく作ります
     * @return ピクセル座標
     */
    Point toPixels(GeoPoint in, Point out);

    /**
     * ビュー上のピクセル座標をGeoPointに変換します。<br>
     * 座標は回転前のものです(タッチイベントはMapViewが回転を戻してから渡します)。
     * @param x X座標
     * @param y Y座標
     * @return GeoPoint
     */
    GeoPoint fromPixels(int x, int y);
}
