/*
 * Holds the map's screen size, the number of tiles to load on each axis and the border coordinates
 * around the screen, in static fields shared by all callers. init must run first: it reads the
 * tile size from the given MapView, derives tile counts and margins, and the getters then return
 * those values. Before init, each getter returns zero, and initted reports false.
 */
package jp.co.belralor.android.maps;

/**
 * 地図の実表示領域.
 * @hide
 */
public class ViewRectangle {
    private static int viewWidth;
    private static int viewHeight;
    private static int xCount;
    private static int yCount;
    private static int borderLeft;
    private static int borderRight;
    private static int borderTop;
    private static int borderBottom;

    private static final double MARGIN_PER = 0.5;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private ViewRectangle() {};

    /**
     * 初期化済かチェック.
     * @return true:済 false:未
     */
    public static boolean initted() {
        // Any single non-zero field counts as initialized.
        if (viewWidth == 0 && viewHeight == 0
            && xCount == 0 && yCount == 0
            && borderLeft == 0 && borderRight == 0
            && borderTop == 0 && borderBottom == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 初期化.
     * ベースとなる情報は画面サイズとタイルサイズ.
     * 画面に表示しそうなタイルの個数と、
     * 表示領域の外側に取る境界を算出している。
     * @param width ベースサイズw
     * @param height ベースサイズh
     * @param mapView MapView実体
     */
    public static void init(int width, int height, MapView mapView) {
        viewWidth = width;
        viewHeight = height;

        // タイル1枚の大きさから
        // 表示しそうな個数を弾き出す
        int tileWidth = mapView.getTileWidth();
        int tileHeight = mapView.getTileHeight();

        // 画面サイズにタイル2枚分を足した領域を読んでおく.
        xCount = (width + (tileWidth * 2)) / tileWidth + 1;
        yCount = (height + (tileHeight * 2)) / tileHeight + 1;

        // マージンは画面サイズの半分を基本とする.
        int marginx = (int)(width * MARGIN_PER);
        // If half-screen margins on both sides are narrower than the loaded tile strip, the margin
        // grows to fill it: 240*2+480 = 960 < 256*4 = 1024, so the margin becomes (1024-480)/2 =
        // 272.
        if (marginx * 2 + width < tileWidth * xCount) {
            // 実際にとる領域が大きいので動かせる幅を広げる
            marginx = ((tileWidth * xCount) - width) / 2;
        }
        int marginy = (int)(height * MARGIN_PER);
        if (marginy * 2 + height < tileHeight * yCount) {
            // 実際にとる領域が大きいので動かせる幅を広げる
            marginy = ((tileHeight * yCount) - height) / 2;
        }
        // Borders lie in screen coordinates with the origin at the top-left, extended by the
        // margin on each side, e.g. -272 and 752.
        borderLeft = -marginx;
        borderRight = width + marginx;
        borderTop = -marginy;
        borderBottom = height + marginy;
    }

    /**
     * @return 画面幅
     */
    public static int getViewWidth() {
        return viewWidth;
    }
    /**
     * @return 画面高さ
     */
    public static int getViewHeight() {
        return viewHeight;
    }

    /**
     * @return 横タイル数
     */
    public static int getXCount() {
        return xCount;
    }
    /**
     * @return 縦タイル数
     */
    public static int getYCount() {
        return yCount;
    }

    /**
     * @return 左端の境界座標
     */
    public static int getBorderLeft() {
        return borderLeft;
    }
    /**
     * @return 右端の境界座標
     */
    public static int getBorderRight() {
        return borderRight;
    }
    /**
     * @return 上端の境界座標
     */
    public static int getBorderTop() {
        return borderTop;
    }
    /**
     * @return 下端の境界座標
     */
    public static int getBorderBottom() {
        return borderBottom;
    }

}
