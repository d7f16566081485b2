/*
 * Checks an authentication key against a remote endpoint and remembers a success in the app's
 * default shared preferences. Once the flag is stored, later calls return true without any network
 * request. A null response or one without the ok marker counts as failure and is not stored.
 */
package jp.co.belralor.android.maps.ext.open;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.belralor.android.maps.Auth;
import jp.co.belralor.android.maps.HttpClient;
import jp.co.belralor.android.maps.MapView;

/**
 * 認証のデフォルト実装です。
 */
public class DefaultAuth implements Auth {

  /**
   * Preference key for the boolean flag that records a past success.
   */
  private static final String KEY_NAME = "BELRALOR_MAPS_AUTH";

  @Override
  public boolean doAuth(MapView mapView, String key) {
    // A stored flag skips the network request entirely.
    if (alreadyAuth(mapView)) {
      return true;
    }
    String packageName = mapView.getContext().getPackageName();
    String url = "http://labs.tiles.example/auth/auth?key=" + key;
    // The package name goes into the user-agent value sent with the request.
    String result = HttpClient.getBody(url, "Android auth " + packageName);
    if (result == null) {
      // 認証失敗です。
      return false;
    }
    // 応答内容の decode は行いません。
    if (result.indexOf("<result>ok</result>") > 0) {
      // Only a matching response stores the flag.
      setCache(mapView);
      return true;
    } else {
      return false;
    }
  }

  private boolean alreadyAuth(MapView mapView) {
    SharedPreferences settings =
      PreferenceManager.getDefaultSharedPreferences(mapView.getContext());
    // Returns false when the flag has never been written.
    return settings.getBoolean(KEY_NAME, false);
  }

  private void setCache(MapView mapView) {
    SharedPreferences settings =
      PreferenceManager.getDefaultSharedPreferences(mapView.getContext());
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_NAME, true);
    // commit writes the flag synchronously before returning.
    editor.commit();
  }
}
