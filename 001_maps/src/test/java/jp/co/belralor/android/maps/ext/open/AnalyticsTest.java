/*
 * Checks which analytics hits reach the request log S. hit scans the requests logged for a URL
 * prefix for a fragment and, if a user agent is given, also requires that exact agent; tracked
 * narrows this to the analytics GIF endpoint. One test shows the tracker singleton drops page
 * views and events until it is started with an account and a context. The other test zooms, drags,
 * hides and shows the window, then waits for the matching pings.
 */
package jp.co.belralor.android.maps.ext.open;

import static jp.co.belralor.android.maps.Rig.*;
import static org.junit.Assert.*;

import android.view.View;
import jp.co.belralor.android.maps.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 14 of 001: analytics hits and the log pings of LogListener. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {

  static boolean hit(String host, String part, String userAgent) {
    return S.requests(host).stream().anyMatch(r -> r.url.contains(part)
        && (userAgent == null || userAgent.equals(r.userAgent)));
  }

  static boolean tracked(String part) {
    return hit("www.google-analytics.com/__utm.gif?", part, null);
  }

  @Test
  public void job14_trackerSendsOnlyOnceStarted() {
    BelralorAnalyticsTracker t = BelralorAnalyticsTracker.getInstance();
    t.start(null, null);
    S.clearRequests();
    t.trackPageView("before");
    t.trackEvent("B", "k", "v", 1);
    t.start("UA-1", ctx());
    t.trackPageView("after 地図&x");
    t.trackEvent("T", "k v", "v&w", 2);
    await(() -> tracked("utmp=%2Fafter%20%E5%9C%B0%E5%9B%B3%26x&")
        && tracked("utme=5(T*k%20v*v%26w)(2)&"));
    assertFalse(tracked("before") || tracked("(B*"));
  }

  @Test
  public void job14_logListenerPingsResumeFlingAndZoom() {
    MapView v = size(view(), 300, 300);
    S.clearRequests();
    v.getController().setZoom(5);
    drag(v, -20, 0, 3);
    // Hiding and then showing the window is what the onResume page view below waits for.
    v.dispatchWindowVisibilityChanged(View.GONE);
    v.dispatchWindowVisibilityChanged(View.VISIBLE);
    String pkg = ctx().getPackageName();
    await(() -> tracked("utme=5(onChangeZoom*" + pkg + "*true)(1)")
        && tracked("utme=5(onFling*" + pkg + "*true)(1)") && tracked("utmp=%2FonResume"));
  }
}
