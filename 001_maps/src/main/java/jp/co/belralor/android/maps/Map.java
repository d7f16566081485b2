package jp.co.belralor.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * マップの種類を表すクラスです。<br>
 * 投影(GeoPointとマップのピクセル座標の変換)、タイルの大きさとURL、ズームレベル、中心を持ちます。<br>
 * マップのピクセル座標は東と北が正です。タイルの番号は原点({@link #getOrigin()})から東と南へ増えます。
 */
public abstract class Map {

    /** このマップを表示するMapView */
    protected MapView mapView;

    /** ズームレベル */
    private int zoom;

    /** マップの中心 */
    private GeoPoint center;

    /** コピーライト画像 */
    private Bitmap copyright;

    /**
     * 初期設定を行います。MapViewに設定された時に呼ばれます。
     */
    protected abstract void setup();

    /**
     * GeoPointをマップのピクセル座標に変換します。
     * @param geo GeoPoint
     * @return ピクセル座標(東と北が正)
     */
    protected abstract Point geoToPixel(GeoPoint geo);

    /**
     * マップのピクセル座標をGeoPointに変換します。
     * @param pixel ピクセル座標(東と北が正)
     * @return GeoPoint
     */
    protected abstract GeoPoint pixelToGeo(Point pixel);

    /**
     * 最大ズームレベルを返します。
     * @return 最大ズームレベル
     */
    protected abstract int getMaxZoomLevel();

    /**
     * タイルの幅を返します。
     * @return タイルの幅
     */
    protected abstract int getTileWidth();

    /**
     * タイルの高さを返します。
     * @return タイルの高さ
     */
    protected abstract int getTileHeight();

    /**
     * タイルの画像のURLを返します。
     * @param tile タイル
     * @return URL
     */
    protected abstract String getURL(Tile tile);

    /**
     * タイル番号の原点(番号0のタイルの北西の角)を返します。
     * @return 原点
     */
    protected abstract GeoPoint getOrigin();

    /**
     * 認証キーを返します。
     * @return 認証キー、持たない場合はnull
     */
    protected String getKey() {
        return null;
    }

    /**
     * MapViewを設定します。
     * @param mapView MapView
     */
    protected void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * ズームレベルを返します。
     * @return ズームレベル
     */
    public int getZoom() {
        return zoom;
    }

    /**
     * ズームレベルを設定します。
     * @param zoom ズームレベル
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * マップの中心を返します。
     * @return マップの中心
     */
    public GeoPoint getCenter() {
        return center;
    }

    /**
     * マップの中心を設定します。
     * @param center マップの中心
     */
    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    /**
     * コピーライト画像を返します。
     * @return コピーライト画像、持たない場合はnull
     */
    protected Bitmap getCopyright() {
        return copyright;
    }

    /**
     * コピーライト画像を設定します。
     * @param copyright コピーライト画像
     */
    protected void setCopyright(Bitmap copyright) {
        this.copyright = copyright;
    }

    /**
     * マップの中心を含むタイルの番号と、タイル内での中心の位置を求めます。
     * @return {@link TileIndex}
     */
    protected TileIndex calculateTileIndex() {
        Point c = geoToPixel(getCenter());
        Point o = geoToPixel(getOrigin());
        int tileWidth = getTileWidth();
        int tileHeight = getTileHeight();
        // Pixels east of and south of the origin; screen y grows to the south.
        int dx = c.x - o.x;
        int dy = o.y - c.y;
        return new TileIndex(Math.floorDiv(dx, tileWidth), Math.floorDiv(dy, tileHeight),
                new Point(Math.floorMod(dx, tileWidth), Math.floorMod(dy, tileHeight)));
    }

    /**
     * GeoPointを、centerがビューの中心に来る時のビュー上のピクセル座標(回転前)に変換します。
     * @param src GeoPoint
     * @param center マップの中心
     * @param out ピクセル座標を代入する引数、nullの場合は新しく作ります
     * @return ピクセル座標
     */
    protected Point toPixels(GeoPoint src, GeoPoint center, Point out) {
        Point s = geoToPixel(src);
        Point c = geoToPixel(center);
        Point ret = out == null ? new Point() : out;
        ret.set(mapView.getViewWidth() / 2 + (s.x - c.x), mapView.getViewHeight() / 2 - (s.y - c.y));
        return ret;
    }

    /**
     * centerがビューの中心に来る時のビュー上のピクセル座標(回転前)をGeoPointに変換します。
     * @param center マップの中心
     * @param x X座標
     * @param y Y座標
     * @return GeoPoint
     */
    protected GeoPoint fromPixels(GeoPoint center, int x, int y) {
        Point c = geoToPixel(center);
        return pixelToGeo(new Point(c.x + x - mapView.getViewWidth() / 2,
                c.y - (y - mapView.getViewHeight() / 2)));
    }

    /**
     * マップの中心をピクセル単位で動かします。
     * @param x X軸スクロール数、正の場合は東へ
     * @param y Y軸スクロール数、正の場合は南へ
     */
    protected void scrollBy(int x, int y) {
        Point c = geoToPixel(getCenter());
        setCenter(pixelToGeo(new Point(c.x + x, c.y - y)));
    }

    /**
     * タイルの内容の取得を始めます。取得の必要がないタイルには何もしません。
     * @param tile タイル
     * @param context タイルを表示するContext
     */
    protected void resourceTo(Tile tile, Context context) {
        if (tile.executeOK()) {
            mapView.tileTask.execute(tile);
        }
    }
}
