package jp.co.belralor.android.maps;

/**
 * 認証を行うインタフェースです。
 */
public interface Auth {

    /**
     * 認証します。
     * @param mapView MapView
     * @param key 認証キー
     * @return 認証できた場合はtrue
     */
    boolean doAuth(MapView mapView, String key);
}
