/*
 * Builds analytics beacon URLs for page views and events, and sends each one as an HTTP request on
 * its own background thread. One shared instance holds a visitor id and a creation time, both
 * fixed at construction, plus a hit counter. start must supply the account string and a Context
 * before any hit; until then, both track methods return silently. Each URL ends with a
 * cookie-style value made from the id, the creation time, the current time and the counter. The
 * counter goes up after each hit is handed to its thread.
 */
package jp.co.belralor.android.maps.ext.open;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

import jp.co.belralor.android.maps.HttpClient;

import org.apache.http.HttpHost;

public class BelralorAnalyticsTracker {

	private static final HttpHost GOOGLE_ANALYTICS_HOST =
		new HttpHost("www.google-analytics.com", 80);

	private static final String GIF_URL =
		"http://" + GOOGLE_ANALYTICS_HOST.getHostName() + "/__utm.gif";

	private static final BelralorAnalyticsTracker INSTANCE = new BelralorAnalyticsTracker();

	private int id;
	private int createTime;
	private int offset;
	private String ua;
	private String userAgent;
	private Context context;

	private BelralorAnalyticsTracker() {
		// The mask clears the sign bit so the id is never negative; for example, -5 & 0x7FFFFFFF
		// gives 2147483643.
		this.id = new SecureRandom().nextInt() & 0x7FFFFFFF;
        // Seconds since the epoch, cast to int. It stays fixed and appears as the third field of
        // every utmcc value.
        this.createTime = (int) (System.currentTimeMillis() / 1000L);
        // The counter starts at 1, is the last field of utmcc, and grows by one after each
        // dispatched hit.
        this.offset = 1;

        Locale locale = Locale.getDefault();
        // Built once from the OS release, the lowercased locale (for example "en-us"), the device
        // model and the build id. It is sent with every request.
        this.userAgent = String.format("%s/%s (Linux; U; Android %s; %s-%s; %s; Build/%s)",
        		"GoogleAnalytics",
            "1.1",
            Build.VERSION.RELEASE,
            locale.getLanguage() == null ? "en" : locale.getLanguage().toLowerCase(),
            locale.getCountry() == null ? "" : locale.getCountry().toLowerCase(),
            Build.MODEL,
            Build.ID);
	}

	public static BelralorAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Both values must be non-null before startCheck lets any hit through.
	 */
	public void start(String ua, Context context) {
		this.ua = ua;
		this.context = context;
	}

	public void trackPageView(String page) {
		try {
			// Before start, startCheck throws, and catching it here turns the call into a no-op.
			// The counter does not move in that case.
			startCheck();
		} catch (Exception ex) {
			return;
		}

		String url = this.getPageViewURL(page);
		this.request(url);
		// The counter increments as soon as the thread is started, not when the request finishes.
		this.offset++;
	}

	public void trackEvent(String title, String key, String value, int count) {
		try {
			startCheck();
		} catch (Exception ex) {
			return;
		}

		String url = this.getEventURL(title, key, value, count);
		this.request(url);
		this.offset++;
	}

	private String getEventURL(String title, String key, String value, int count) {
		StringBuilder sb = new StringBuilder();

		sb.append(GIF_URL);
      	sb.append("?utmwv=4.5ma");
      	// A fresh non-negative random number for each URL.
      	sb.append("&utmn=").append(new SecureRandom().nextInt() & 0x7FFFFFFF);
        sb.append("&utmt=event");
        // title, key and value are URL-encoded and separated by '*'.
        sb.append("&utme=5(")
        	.append(encode(title, "UTF-8")).append("*")
        	.append(encode(key, "UTF-8")).append("*")
        	.append(encode(value, "UTF-8")).append(")")
        	.append("(").append(count).append(")");
     	sb.append("&utmcs=UTF-8");
     	// Screen size comes from the Context's display metrics, for example "&utmsr=480x800".
     	sb.append(
     			String.format("&utmsr=%dx%d",
     					context.getResources().getDisplayMetrics().widthPixels,
     					context.getResources().getDisplayMetrics().heightPixels));
     	sb.append("&utmul=ja-JP");
     	sb.append("&utmac=").append(this.ua);
     	sb.append("&utmcc=").append(this.getUtmcc());

		return sb.toString();
	}

	private String getPageViewURL(String page) {
		StringBuilder sb = new StringBuilder();
		sb.append(GIF_URL);
     	sb.append("?utmwv=4.5ma");
     	sb.append("&utmn=").append(new SecureRandom().nextInt() & 0x7FFFFFFF);
     	sb.append("&utmcs=UTF-8");
     	sb.append(
     			String.format("&utmsr=%dx%d",
     					context.getResources().getDisplayMetrics().widthPixels,
     					context.getResources().getDisplayMetrics().heightPixels));
     	sb.append("&utmul=ja-JP");
     	// The page is prefixed with an encoded slash, so "home" becomes utmp=%2Fhome. Any slashes
     	// inside page are encoded as well.
     	sb.append("&utmp=" + "%2F" + encode(page, "UTF-8"));
     	sb.append("&utmac=").append(this.ua);
     	sb.append("&utmcc=").append(this.getUtmcc());
		return sb.toString();
	}

	/**
	 * Each hit starts a new thread, and the value returned by getBitmap is ignored.
	 */
	private void request(final String url) {
		new Thread() {
			@Override
			public void run() {
				HttpClient.getBitmap(url, userAgent);
			}
		}.start();
	}

    private String getUtmcc() {
        StringBuilder sb = new StringBuilder();

        // For id 12, creation time 100, current time 200 and counter 3, this builds
        // "__utma=999.12.100.200.200.3". After encoding it becomes
        // "__utma%3D999.12.100.200.200.3".
        sb.append("__utma=999").append(".");
        sb.append(id).append(".");
        sb.append(createTime).append(".");
        sb.append(System.currentTimeMillis() / 1000L).append(".");
        sb.append(System.currentTimeMillis() / 1000L).append(".");
        sb.append(offset);

        return encode(sb.toString(), "UTF-8");
    }

    private void startCheck() throws Exception {
    	if(this.ua == null || this.context == null) {
    		throw new Exception();
    	}
    }

	static String encode(String value, String charset) {
        try {
            // URLEncoder writes spaces as '+', so they are swapped for %20; "a b" becomes "a%20b".
            // A literal '+' is already %2B at this point, so the swap leaves it alone.
            return URLEncoder.encode(value, charset)
              .replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // for the "UTF-8" calls above.
            throw new AssertionError("URL encoding failed for: " + value);
        }
    }
}
