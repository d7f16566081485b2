/*
 * Reports resume, fling and zoom events by sending an HTTP request whose user-agent names the
 * event, the map and the app package. It also sends each event to the analytics tracker singleton.
 * Each handler starts a new thread, so the network calls never run on the thread that raised the
 * event. Every event starts its own thread, and nothing limits how many run at once.
 */
package jp.co.belralor.android.maps.ext.open;

import android.view.MotionEvent;

import jp.co.belralor.android.maps.HttpClient;
import jp.co.belralor.android.maps.MapView;
import jp.co.belralor.android.maps.OnChangeZoomListener;
import jp.co.belralor.android.maps.OnFlingListener;
import jp.co.belralor.android.maps.OnResumeListener;

/**
 * ログ取得用のリスナーです。
 */
public class LogListener implements OnResumeListener, OnFlingListener, OnChangeZoomListener {

  /**
   * Account identifier given to the tracker on every start call.
   */
  private static final String UA = "UA-00000000-0";

  @Override
  public void onResume(final MapView mapView) {

    // The work runs off the caller's thread and the method returns immediately.
    new Thread() {

      @Override
      public void run() {

        // toString of the current map identifies it in the user-agent value.
        String user = mapView.getController().getMap().toString();
        String packageName = mapView.getContext().getPackageName();
        // The image that comes back is ignored; only the request and its user-agent value matter.
        HttpClient.getBitmap(
          "http://labs.tiles.example/blog/member/scroll.gif",
          "Android resume " + user + " " + packageName);

        // The tracker is started again inside each thread before anything is recorded.
        BelralorAnalyticsTracker tracker = BelralorAnalyticsTracker.getInstance();
        tracker.start(UA, mapView.getContext());
        tracker.trackPageView("onResume");
        // The resume event also records the version string and a page view.
        tracker.trackEvent("VERSION", "2.7.8", "true", 1);
      }
    }.start();

  }

  @Override
  public void onFling(
      final MapView mapView, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    // The velocities and motion events are not used; only the fact that a fling happened is
    // reported.
    new Thread() {

      @Override
      public void run() {

        String user = mapView.getController().getMap().toString();
        String packageName = mapView.getContext().getPackageName();
        HttpClient.getBitmap(
          "http://labs.tiles.example/blog/member/scroll.gif",
          "Android scroll " + user + " " + packageName);

        BelralorAnalyticsTracker tracker = BelralorAnalyticsTracker.getInstance();
        tracker.start(UA, mapView.getContext());
        // The package name is the label of the fling event.
        tracker.trackEvent("onFling", packageName, "true", 1);

      }
    }.start();
  }

  @Override
  public void onChangeZoom(final MapView mapView) {

    // Same pattern as fling, with the zoom event name in the user-agent and the tracker event.
    new Thread() {

      @Override
      public void run() {

        String user = mapView.getController().getMap().toString();
        String packageName = mapView.getContext().getPackageName();
        HttpClient.getBitmap(
          "http://labs.tiles.example/blog/member/scroll.gif",
          "Android zoom " + user + " " + packageName);

        BelralorAnalyticsTracker tracker = BelralorAnalyticsTracker.getInstance();
        tracker.start(UA, mapView.getContext());
        tracker.trackEvent("onChangeZoom", packageName, "true", 1);
      }
    }.start();
  }
}
