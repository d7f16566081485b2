/*
 * Builds a MapView centred on a fixed point at zoom 15, and shows it as the activity's whole
 * content.
 */
package jp.co.belralor.android.maps.example;

import android.app.Activity;
import android.os.Bundle;

import jp.co.belralor.android.maps.GeoPoint;
import jp.co.belralor.android.maps.MapView;

/**
 * 地図を表示するだけの例です。APIキーは Intent の "key" で渡せます。
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String key = getIntent().getStringExtra("key");
		// getStringExtra returns null when the Intent has no "key" extra, so the fallback key is
		// used then.
		MapView mapView = new MapView(this, key != null ? key : "example-key");
		mapView.setCenter(new GeoPoint(35.681236, 139.767125));
		mapView.setZoom(15);

		setContentView(mapView);
	}
}
