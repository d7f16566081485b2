package jp.co.belralor.android.maps;

import android.graphics.Point;

/**
 * マップの中心を含むタイルの番号と、そのタイル内での中心のピクセル位置です。
 */
public class TileIndex {

    /** タイルの横の番号、原点から東へ増える */
    public final int x;

    /** タイルの縦の番号、原点から南へ増える */
    public final int y;

    /** タイルの左上からの中心の位置 */
    public final Point pixel;

    /**
     * コンストラクタ。
     * @param x タイルの横の番号
     * @param y タイルの縦の番号
     * @param pixel タイル内での中心の位置
     */
    public TileIndex(int x, int y, Point pixel) {
        this.x = x;
        this.y = y;
        this.pixel = pixel;
    }
}
