/*
 * Map tile whose image is downloaded from the map's URL for its tile number, drawing the view's
 * loading image until one arrives. loading() clears the bitmap, generate() fetches off the UI
 * thread and reflect() stores the result on it, while executeOK() allows a fetch only while no
 * bitmap is held.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * マップ画像のタイルです。<br>
 * {@link Map#getURL(Tile)}の画像を取得し、取得するまでは読み込み中の表示をします。
 */
public class BitmapTile extends Tile {

    /** タイルの画像 */
    private Bitmap bitmap;

    /** 読み込み中か否か */
    private boolean doing;

    /**
     * コンストラクタ。
     * @param mapView MapView
     */
    public BitmapTile(MapView mapView) {
        super(mapView);
    }

    @Override
    public void loading() {
        bitmap = null;
        doing = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            mapView.loading(canvas, getLeft(), getTop());
        } else {
            canvas.drawBitmap(bitmap, getLeft(), getTop(), null);
        }
    }

    @Override
    public Object generate() {
        // The User-Agent is "Android " plus the host app's package name; any failed request yields
        // null.
        return HttpClient.getBitmap(getUrl(), "Android " + mapView.getContext().getPackageName());
    }

    @Override
    public void reflect(Object resource) {
        // A failed download leaves the tile showing its loading state.
        bitmap = (Bitmap) resource;
        // doing turns false even after a failed download, and bitmap stays null, so executeOK
        // still allows a retry.
        doing = false;
        mapView.invalidate();
        mapView.onlyBitmapTile();
    }

    @Override
    public boolean executeOK() {
        return bitmap == null;
    }

    /**
     * 読み込み中か否かを返します。
     * @return 読み込み中の場合はtrue
     */
    public boolean doing() {
        return doing;
    }

    /**
     * このタイルの画像のURLを返します。
     * @return URL
     */
    public String getUrl() {
        return mapView.getMap().getURL(this);
    }

    /**
     * タイルの画像を返します。
     * @return 画像、読み込み中の場合はnull
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
