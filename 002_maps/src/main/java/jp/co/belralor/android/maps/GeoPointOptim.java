/*
 * Creates a point whose latitude and longitude are shifted by a fixed offset when the input lies
 * inside one of seven rectangular ranges. The boxes are tested in order with strict bounds, and
 * only the first match applies. Points outside every box are kept as given.
 */
package jp.co.belralor.android.maps;

/**
 * 航空写真補正処理クラス
 * @brief 航空写真に合わせて座標を補正するクラス
 * @brief 指定範囲内の緯度・経度を範囲ごとの補正量で補正する
 * @pre     なし
 */
public class GeoPointOptim extends GeoPoint{

    /**
     * シリアルバージョンID
     */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     * @param lat 緯度
     * @param lng 経度
     */
    public GeoPointOptim(double lat, double lng) {

        this.lat=lat;
        this.lng=lng;

        // 最初に該当した範囲の補正量だけを適用する
        if (24.30000000 < lat && lat < 24.61666667
            && 124.06250000 < lng && lng < 124.35000000) {

            // Offsets are subtracted; for example, (24.4, 124.2) lies in this first box and
            // becomes about (24.39869444, 124.19797222).
            this.lat -= 0.001305560000;
            this.lng -= 0.002027780000;
            // Returning here stops later boxes from being tested.
            return;
        }
        
        if (24.633333 < lat && lat < 24.76666667
            && 124.662500000 < lng && lng < 124.75361000) {

            // Subtracting a negative constant raises the latitude, here by 0.00254222222 degrees.
            this.lat -= -0.00254222222;
            this.lng -= 0.00477944444;
            return;
        }
        
        if (24.70000000 < lat && lat < 24.94166667
            && 125.12500000 < lng && lng < 125.47500000) {

            this.lat -= -0.00051083333;
            this.lng -= 0.00066944444;
            return;
        }

        if (24.42500000 < lat && lat < 24.47500000
            && 122.92500000 < lng && lng < 123.05000000) {

            this.lat -= 0.001330000000;
            this.lng -= 0.001968055550;
            return;
        }

        if (24.73472200 < lat && lat < 24.81666667
            && 141.27500000 < lng && lng < 141.38750000) {

            this.lat -= -0.007015000000;
            this.lng -= 0.001572222220;
            return;
        }
        
        if (25.78611100 < lat && lat < 25.96666667
            && 131.20000000 < lng && lng < 131.33750000) {

            this.lat -= -0.003354722220;
            this.lng -= 0.005230555500;
            return;
        }
        
        if (32.433333 < lat && lat < 32.475
            && 139.75000000 < lng && lng < 139.78750000) {

            this.lat -= 0.000677777770;
            this.lng -= 0.000038611110;
            return;
        }
    }
}
