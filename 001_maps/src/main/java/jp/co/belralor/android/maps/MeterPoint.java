package jp.co.belralor.android.maps;

/**
 * メルカトル座標[m]の点です。
 */
public class MeterPoint {

    /** X座標[m]、東が正 */
    public double x;

    /** Y座標[m]、北が正 */
    public double y;

    /**
     * コンストラクタ。
     * @param x X座標[m]
     * @param y Y座標[m]
     */
    public MeterPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
