package jp.co.belralor.android.maps;

/**
 * 緯度・経度を百万分の一度単位の整数で表す地点です。
 */
public class GeoPoint {

    /** 緯度(E6) */
    private final int latitudeE6;

    /** 経度(E6) */
    private final int longitudeE6;

    /**
     * コンストラクタ。
     * @param latitudeE6 緯度(度 * 1E6)
     * @param longitudeE6 経度(度 * 1E6)
     */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    /**
     * 緯度を返します。
     * @return 緯度(度 * 1E6)
     */
    public int getLatitudeE6() {
        return latitudeE6;
    }

    /**
     * 経度を返します。
     * @return 経度(度 * 1E6)
     */
    public int getLongitudeE6() {
        return longitudeE6;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by value: MapView.setCenter skips the redraw for an equal center.
        if (!(o instanceof GeoPoint)) {
            return false;
        }
        GeoPoint g = (GeoPoint) o;
        return latitudeE6 == g.latitudeE6 && longitudeE6 == g.longitudeE6;
    }

    @Override
    public int hashCode() {
        return latitudeE6 * 31 + longitudeE6;
    }
}
