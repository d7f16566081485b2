package jp.co.belralor.android.maps;

import java.io.Serializable;

/**
 * 緯度・経度を表すクラス。
 * 
 */
public class GeoPoint implements Serializable {

    /**
     * シリアルバージョンID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 緯度
     */
    public double lat;

    /**
     * 経度
     */
    public double lng;

    /**
     * コンストラクタ
     */
    public GeoPoint() {
    }

    /**
     * コンストラクタ
     * @param lat 緯度
     * @param lng 経度
     */
    public GeoPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
