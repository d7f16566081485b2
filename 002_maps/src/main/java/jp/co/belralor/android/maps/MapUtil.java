package jp.co.belralor.android.maps;

/**
 * 各種計算をまとめたクラス。
 * 
 */
public class MapUtil {
    
    // 空間計算クラス
    // -------------------------------------------------------------------

    // VARIABLES

    // WGS系
    public static final double A = 6378137.0;                               // 長半径
    public static final double RF = 298.257223563;                          // 扁平率の逆数

    // 測地系変換のパラメータ
    public static final double A_T = 6377397.155;
    public static final double RF_T = 299.152813;
    public static final double E = 0.08181919084;                           // 第一離心率
    public static final double E_T = 0.0816968312;
    public static final double DX = -148.;
    public static final double DY = 507.;
    public static final double DZ = 681.;

    
    private MapUtil() {
    }
    
    // Functions
    /**
     * 2点間の緯度経度から距離を求める。
     *
     * <p>2点間の緯度経度から距離を求める。<br>
     * 公式にはWGS84楕円体（A=6378137, F=1/298.257223563）を使用する。<br>
     * <p>
     *
     * <pre class="samp">
     *   GeoPoint geo1; // 緯度経度(1点目)
     *   GeoPoint geo2; // 緯度経度(2点目)
     *   double dku;    // 距離(m)
     * 
     *   dku = MapUtil.distance(geo1, geo2);
     * </pre>
     *
     * @param geo1 緯度・経度(1点目)
     * @param geo2 緯度・経度(2点目)
     * @return 距離(m)
     */
    public static double distance(GeoPoint geo1, GeoPoint geo2) {

        // 変数の定義／初期化
        double LatA = geo1.lat;
        double LonA = geo1.lng;
        double LatB = geo2.lat;
        double LonB = geo2.lng;

        // 緯度・経度の角度数が等しいときは0を返す
        if(LonA == LonB && LatA == LatB){
            return 0.0;
        }

        double   dLMD1 = Math.toRadians(LonA);
        double   dPHI1 = Math.toRadians(LatA);
        double   dLMD2 = Math.toRadians(LonB);
        double   dPHI2 = Math.toRadians(LatB);

        // 定数の定義／初期化
        final double dF   = 0.0033528106647474805;  // 扁平率
        final double d2PI = 2.0 * Math.PI;          // 2π

        // 経度の差が180度以上の場合の処理
        if((dLMD2 - dLMD1) > Math.PI){
            dLMD1 += d2PI;
        }
        if((dLMD1 - dLMD2) > Math.PI){
            dLMD2 += d2PI;
        }

        // 2点の経度が逆転している場合は入れ替える
        if(dLMD2 < dLMD1){
            double dPHI = dPHI1;
            double dLMD = dLMD1;
            dPHI1 = dPHI2;
            dLMD1 = dLMD2;
            dPHI2 = dPHI;
            dLMD2 = dLMD;
        }

        double dLMD  = dLMD2 - dLMD1;
        double dDEL  = dPHI2 - dPHI1;
        double dSIG  = dPHI1 + dPHI2;
        double dU1   = Math.atan((1.0 - dF) * Math.tan(dPHI1));
        double dU2   = Math.atan((1.0 - dF) * Math.tan(dPHI2));
        double dE2   = dF * (2.0 - dF);                     // 第一離心率の2乗
        double dDELP = Math.atan2((1.0 - dE2) * Math.sin(dDEL),
                       Math.cos(dDEL) - dE2 * (2.0 - dE2) * Math.sin(dPHI1) * Math.sin(dPHI2));
        double dSIGP = Math.atan2((1.0 - dE2) * Math.sin(dSIG),
                       Math.cos(dSIG) + dE2 * (2.0 - dE2) * Math.sin(dPHI1) * Math.sin(dPHI2));
        double dTH1  = Math.atan((1.0 - dE2) * Math.tan(dPHI1));
        double dTH2  = Math.atan((1.0 - dE2) * Math.tan(dPHI2));
        double dG    = Math.sqrt(Math.sin(dDELP / 2.0) * Math.sin(dDELP / 2.0) * Math.cos(dLMD / 2.0)
                       * Math.cos(dLMD / 2.0)
                       + Math.cos(dSIGP / 2.0) * Math.cos(dSIGP / 2.0) * Math.sin(dLMD / 2.0) * Math.sin(dLMD / 2.0));
        double dH    = Math.sqrt(Math.cos(dDELP / 2.0) * Math.cos(dDELP / 2.0) * Math.cos(dLMD / 2.0)
                       * Math.cos(dLMD / 2.0)
                       + Math.sin(dSIGP / 2.0) * Math.sin(dSIGP / 2.0) * Math.sin(dLMD / 2.0) * Math.sin(dLMD / 2.0));
        double dEP   = dE2 / (1.0 - dE2);                   // 第二離心率の2乗
        double dJ    = 2.0 * dG * dH;
        double dTmp  = Math.cos(dTH1) * Math.cos(dTH2) * Math.sin(dLMD) / dJ;
        dTmp        *= dTmp;
        double dGAM  = 1.0 - dTmp;
        double dK    = dH * dH - dG * dG;
        double dSIGMA = Math.atan2(Math.sqrt(1.0 + dEP * dGAM) * dJ,
                        dK + dEP * Math.sin(dTH1) * Math.sin(dTH2));
        double dZETA = dGAM * Math.cos(dSIGMA)
                       - 2.0 * ((1.0 + dEP * dGAM) / (1.0 + dEP)) * Math.sin(dU1) * Math.sin(dU2);
        dTmp         = Math.sqrt(1.0 + dEP * dGAM);
        double dB    = A / dTmp;
        dTmp        += 1.0;
        dTmp        *= dTmp;
        double dN    = dEP * dGAM / dTmp;
        double dAC   = (1.0 + dN) * (1.0 + 1.25 * dN * dN);
        double dBC   = dEP * (1.0 - 0.375 * dN * dN) / dTmp;
        double dS    = dB * dAC * (dSIGMA - dBC * (dZETA - 0.25 * dBC * ((dGAM * dGAM - 2.0 * dZETA * dZETA)
                       * Math.cos(dSIGMA) - (1.0 / 6.0) * dBC * dZETA * (3.0 * dGAM * dGAM - 4.0 * dZETA * dZETA)
                       * (1.0 - 4.0 * Math.cos(dSIGMA) * Math.cos(dSIGMA)))) * Math.sin(dSIGMA));

        return dS;
    }
    
    public static void affine(double angle, float[] d) {
        
        if (angle == 0 || angle == 360)
            return;
        
        while (angle > 360) {
            angle -= 360;
        }
        
        float length = (float)Math.sqrt(d[0] * d[0] + d[1] * d[1]);
        float rad = (float)Math.atan2(d[1], d[0]);
        rad -= (float)Math.toRadians(angle);
        d[0] = (float)(length * Math.cos(rad));
        d[1] = (float)(length * Math.sin(rad));
    }

    /**
     * Tokyo Datumの緯度経度をWGS84の緯度経度に変換する。
     * 
     * <pre class="samp">
     * GeoPoint geo = new GeoPoint(35.661083333, 139.7122222);
     * GeoPoint wgs = MapUtil.tkyToWgs(geo);
     * </pre>
     *
     * @param ll Tokyo Datumの緯度経度
     * @return WGS84の緯度経度
     */ 
    public static GeoPoint tkyToWgs(GeoPoint ll) {

        // Tokyo ⇒ WGS84 変換プログラム
        // ddw : ラジアン表示された緯度　　 
        // rrw : ラジアン表示された経度
        // da  : 長半径の差
        // df  : 扁平率の差
        // ara : 第一離心率の2乗
        // adb : b/a
        // sb  : 緯度の正弦
        // cb  : 緯度の余弦
        // sl  : 経度の正弦
        // cl  : 経度の余弦
        // ssqlat : 測地緯度の正弦の2乗
        // rn  : 卯酉線曲率半径
        // rm  : 子午線曲率半径
        // dlat : 世界測地系(WGS84)の緯度
        // dlng : 世界測地系(WGS84)の経度

        // 測地系変換のパラメータ
        double da = 739.8449999997392;
        double df = 1.0037484807501069e-05;
        double ara = 0.006674372228121293;
        double adb = 0.99665722682006;
        
        double ddw=0, rrw=0;                  // ラジアン表示された緯度
        double ssqlat=0;                    // 測地緯度の正弦の2乗
        double sb=0, cb=0;                // 緯度の正弦及び余弦
        double sl=0, cl=0;                    // 経度の正弦及び余弦
        double rn=0, rm=0;                      // 卯酉線曲率半径
        double dlat=0, dlng=0;                // 世界測地系(WGS84)の緯度、経度

        // Tokyo Datumの緯度経度をラジアンに変換
        rrw = Math.toRadians(ll.lng);       
        ddw = Math.toRadians(ll.lat);     

        // 測地緯度の正弦及び余弦を計算
        sb = Math.sin(ddw); 
        cb = Math.cos(ddw);                     

        sl = Math.sin(rrw);
        cl = Math.cos(rrw);                       

        ssqlat = sb*sb;

        // 卯酉線曲率半径を計算
        rn = A_T / Math.sqrt(1. - ara * ssqlat);

        // 子午線曲率半径を計算
        rm = A_T * (1. - ara) / Math.pow((1 - ara * ssqlat), 1.5);

        // 世界測地系の緯度を計算
        dlat = (-DX * sb * cl - DY * sb * sl + DZ * cb + da * (rn * ara * sb * cb / A_T) 
                + df * (rm * adb + rn / adb) * sb * cb) / rm;
        // 世界測地系の経度を計算
        dlng = (-DX * sl + DY * cl) / (rn * cb);

        // ラジアンを度に変換
        // 世界測地系の緯度/経度　表示
        dlat = Math.toDegrees(ddw + dlat);
        dlng = Math.toDegrees(rrw + dlng);

        return new GeoPoint(dlat, dlng);
    }

    /**
     * WGS84の緯度経度をTokyo Datumの緯度経度に変換する。
     * 
     * <pre class="samp">
     * GeoPoint wgs = new GeoPoint(35.660660001, 139.71229166766667);
     * GeoPoint geo = MapUtil.wgsToTky(wgs);
     * </pre>
     *
     * @param ll WGS84の緯度経度
     * @return TKYの緯度経度
     */ 
    public static GeoPoint wgsToTky(GeoPoint ll) {

        // WGS84 ⇒ Tokyo 変換プログラム
        // da  : 長半径の差
        // df  : 扁平率の差
        // ara : 第一離心率の2乗
        // adb : b/a
        // sb  : 緯度の正弦
        // cb  : 緯度の余弦
        // sl  : 経度の正弦
        // cl  : 経度の余弦
        // ssqlat : 測地緯度の正弦の2乗
        // rn  : 卯酉線曲率半径
        // rm  : 子午線曲率半径
        // ddw : ラジアン表示された緯度
        // rrw : ラジアン表示された経度
        // dlat : 緯度の補正量
        // dlng : 経度の補正量
        // tlat : Tokyo Datumの緯度
        // tlng : Tokyo Datumの経度
        // ---------------------------------------------------------

        // 測地系変換のパラメータ
        double da = -739.8449999997392;                 // 長半径の差
        double df = -1.0037484807501069e-05;            // 扁平率の差
        double ara = 0.00669437998971234;               // 第一離心率の2乗
        double adb = 0.9966471893352525;                // b/a

        double ddw=0, rrw=0;                    // ラジアン表示された緯度
        double ssqlat=0;                        // 測地緯度の正弦の2乗
        double sb=0, cb=0;                 // 緯度の正弦及び余弦
        double sl=0, cl=0;                     // 経度の正弦及び余弦
        double rn=0, rm=0;                      // 卯酉線曲率半径
        double dlat=0, dlng=0;                  // 緯度、経度の補正量
        double tlat=0, tlng=0;                  // Tokyo Datumの緯度、経度

        // 度からラジアンに変換
        ddw = Math.toRadians(ll.lat); 
        rrw = Math.toRadians(ll.lng);     

        // 測地緯度の正弦及び余弦を計算
        sb  = Math.sin(ddw);               
        cb  = Math.cos(ddw);                       

        sl  = Math.sin(rrw);         
        cl  = Math.cos(rrw);

        ssqlat = sb*sb;                        

        // 卯酉線曲率半径を計算
        rn  = A / Math.sqrt(1. - ara * ssqlat);

        // 子午線曲率半径を計算
        rm = A * (1. - ara)/ Math.pow((1 - ara * ssqlat), 1.5);

        // 緯度の補正量を計算
        dlat = (DX*sb*cl+DY*sb*sl-DZ*cb+da*(rn*ara*sb*cb/A)+df*(rm*adb+rn/adb)*sb*cb)/rm;

        // 経度の補正量を計算
        dlng = (DX*sl-DY*cl)/(rn*cb);

        // Tokyo Datumの緯度経度を度に変換
        tlat = Math.toDegrees(ddw+dlat);
        tlng = Math.toDegrees(rrw+dlng);
        return new GeoPoint(tlat, tlng);
    }
}
