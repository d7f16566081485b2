package jp.co.belralor.android.maps;

import android.graphics.Canvas;

/**
 * マップ上の1枚のタイルです。<br>
 * レイヤーごとに1つの見本を{@link MapView#getLayers()}に置くと、MapViewがそれを複製して
 * ビューを覆うタイルの並びを作ります。タイルは番号(X, Y)と画面上の位置(Left, Top)を持ち、
 * スクロールで境界の外へ出ると反対側へ回り込み、番号を変えて読み直します。<br>
 * 読み込みは{@link #generate()}が画面外のスレッドで、{@link #reflect(Object)}が画面のスレッドで行います。
 */
public abstract class Tile implements Cloneable {

    /** このタイルを表示するMapView */
    protected MapView mapView;

    /** タイルの横の番号 */
    private int x;

    /** タイルの縦の番号 */
    private int y;

    /** 画面上の左端 */
    private int left;

    /** 画面上の上端 */
    private int top;

    /**
     * コンストラクタ。
     * @param mapView MapView
     */
    public Tile(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public Tile clone() throws CloneNotSupportedException {
        return (Tile) super.clone();
    }

    /** 読み込み中の状態にします。 */
    public abstract void loading();

    /**
     * タイルを描画します。
     * @param canvas キャンバス
     */
    public abstract void draw(Canvas canvas);

    /**
     * タイルの内容を取得します。画面外のスレッドで呼ばれます。
     * @return 取得した内容、{@link #reflect(Object)}に渡されます
     */
    public abstract Object generate();

    /**
     * 取得した内容を反映します。画面のスレッドで呼ばれます。
     * @param resource {@link #generate()}の戻り値
     */
    public abstract void reflect(Object resource);

    /**
     * 取得を実行するべきか否かを返します。
     * @return 取得が必要な場合はtrue
     */
    public abstract boolean executeOK();

    /**
     * タイルを画面上で動かします。<br>
     * 中心が境界({@link MapView#getBorderLeft()}など)の外へ出たタイルは、
     * タイル数分だけ反対側へ回り込み、番号を変えて読み直します。
     *
     * @param dx X軸スクロール数、正の場合はタイルが左へ動きます
     * @param dy Y軸スクロール数、正の場合はタイルが上へ動きます
     */
    public void scrollBy(int dx, int dy) {
        left -= dx;
        top -= dy;
        int width = mapView.getTileWidth();
        int height = mapView.getTileHeight();
        int xCount = mapView.getXCount();
        int yCount = mapView.getYCount();
        boolean moved = false;
        // The tile center is tested, so a wrapped tile lands inside the band: the band is at
        // least as wide as the tiles of one row or column.
        while (left + width / 2 < mapView.getBorderLeft()) {
            left += width * xCount;
            x += xCount;
            moved = true;
        }
        while (left + width / 2 > mapView.getBorderRight()) {
            left -= width * xCount;
            x -= xCount;
            moved = true;
        }
        while (top + height / 2 < mapView.getBorderTop()) {
            top += height * yCount;
            y += yCount;
            moved = true;
        }
        while (top + height / 2 > mapView.getBorderBottom()) {
            top -= height * yCount;
            y -= yCount;
            moved = true;
        }
        if (moved) {
            loading();
            mapView.resourceTo(this);
        }
    }

    /**
     * タイルの横の番号を返します。
     * @return タイルの横の番号
     */
    public int getX() {
        return x;
    }

    /**
     * タイルの横の番号を設定します。
     * @param x タイルの横の番号
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * タイルの縦の番号を返します。
     * @return タイルの縦の番号
     */
    public int getY() {
        return y;
    }

    /**
     * タイルの縦の番号を設定します。
     * @param y タイルの縦の番号
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * 画面上の左端を返します。
     * @return 画面上の左端
     */
    public int getLeft() {
        return left;
    }

    /**
     * 画面上の左端を設定します。
     * @param left 画面上の左端
     */
    public void setLeft(int left) {
        this.left = left;
    }

    /**
     * 画面上の上端を返します。
     * @return 画面上の上端
     */
    public int getTop() {
        return top;
    }

    /**
     * 画面上の上端を設定します。
     * @param top 画面上の上端
     */
    public void setTop(int top) {
        this.top = top;
    }
}
