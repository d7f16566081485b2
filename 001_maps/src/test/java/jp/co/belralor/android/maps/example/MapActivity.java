/*
 * Creates a MapView with the fixed key KEY, turns on the built-in zoom controls and clicking, and
 * sets the view as the whole content view. getMapView returns that view, or null if onCreate has
 * not run yet.
 */
package jp.co.belralor.android.maps.example;

import android.app.Activity;
import android.os.Bundle;

import jp.co.belralor.android.maps.MapView;

/**
 * 地図を表示するActivityの例です。<br>
 * アプリはMapViewを作り、ズームボタンを付け、タッチを受けるようにして表示します。
 */
public class MapActivity extends Activity {

    /** 認証に用いるキーです(例のための値)。 */
    public static final String KEY = "example-key";

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this, KEY);
        mapView.setBuiltInZoomControls(true);
        // タッチで動かすには、クリック可能にします。
        mapView.setClickable(true);
        setContentView(mapView);
    }

    /**
     * 表示しているMapViewを返します。
     * @return MapView
     */
    public MapView getMapView() {
        return mapView;
    }
}
