/*
 * Sends Google Analytics event hits as GET requests for the __utm.gif pixel. The constructor fixes
 * a random positive visitor id, a creation time in seconds and a user agent string. trackEvent
 * checks state, builds the URL through getEventURL and getUtmcc, fires it on a new thread, and
 * then bumps mOffset, which getUtmcc writes as the last cookie field.
 */
package jp.co.belralor.android.maps;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Locale;

import org.apache.http.HttpHost;

public class BelralorAnalyticsTracker {

	private static final HttpHost GOOGLE_ANALYTICS_HOST = new HttpHost("www.google-analytics.com", 80);
	private static final String GIF_URL = "http://"+GOOGLE_ANALYTICS_HOST.getHostName() + "/__utm.gif";
	
	private String mKey;
	private String mPackageName;
	private String mUa;
	private Context mContext;
	private int mId;
	private int mCreateTime;
	private int mOffset;
	
	private String mUserAgent;

	public BelralorAnalyticsTracker(String ua, Context context, String key) {
		mUa = ua;
		mContext = context;
		mKey = key;
		mPackageName = context.getPackageName();
		
		// Masking with 0x7fffffff clears the sign bit, so the id is in 0..2147483647.
		mId = new SecureRandom().nextInt() & 0x7fffffff;
		mCreateTime = (int)(System.currentTimeMillis() / 1000);
		mOffset = 1;
		
		Locale locale = Locale.getDefault();
		mUserAgent = String.format(
				"%s/%s (Linux; U; Android %s; %s-%s; %s; Build/%s)",
				"GoogleAnalytics",
				"1.1",
				Build.VERSION.RELEASE,
				locale.getLanguage() == null ? "en" : locale.getLanguage().toLowerCase(),
				locale.getCountry() == null  ? "" : locale.getCountry().toLowerCase(),
				Build.MODEL,
				Build.ID);
	}
	
	public void trackEvent(String eventName, String location) {

		try {
			// If mUa or mContext is null, nothing is sent and mOffset is not advanced.
			startCheck();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
			
		String url = getEventURL(eventName, location);
		
		request(url);
		
		mOffset++;
	}
	
	private String getEventURL(String eventName, String location) {
		
		StringBuilder url = new StringBuilder();
		url.append(GIF_URL);
		url.append("?utmwv=4.5ma");
		url.append("&utmn=").append(new SecureRandom().nextInt() & 0x7fffffff);
		url.append("&utmt=event");
		
		url.append("&utme=5(")
			.append(eventName)
			.append("*")
			.append(mKey)
			.append(":")
			.append(mPackageName)
			.append(":")
			.append(encode(location))
			.append("*true)(1)");
		url.append("&utmcs=UTF-8");
		url.append(String.format("&utmsr=%dx%d", 
				mContext.getResources().getDisplayMetrics().widthPixels,
				mContext.getResources().getDisplayMetrics().heightPixels
				));
		url.append("&utmul=ja-JP");
		url.append("&utmac=").append(mUa);
		url.append("&utmcc=").append(getUtmcc());
			
		return url.toString();
	}
	
	private void request(final String url) {
		
		// The response is ignored, and trackEvent returns before the request completes.
		new Thread() {
			public void run() {
				try {
					HttpClient.getBitmap(url, mUserAgent);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private String getUtmcc() {
		
		StringBuilder utmcc = new StringBuilder();
		// Cookie fields in order: fixed 999, visitor id, creation time, the current time in
		// seconds twice, then mOffset. For example, mOffset starts at 1, so the third hit ends in
		// .3.
		utmcc.append("__utma=999").append(".");
		utmcc.append(mId).append(".");
		utmcc.append(mCreateTime).append(".");
		utmcc.append(System.currentTimeMillis()/1000).append(".");
		utmcc.append(System.currentTimeMillis()/1000).append(".");
		utmcc.append(mOffset);
		
		return encode(utmcc.toString());
	}
	
	private void startCheck() throws Exception {
		
		if(mUa == null || mContext == null) 
			throw new Exception();
		
	}
	
	private String encode(String encode) {
		
		try {
			// URLEncoder turns spaces into '+', so this replacement yields %20; a literal '+' has
			// already become %2B and is unaffected.
			return URLEncoder.encode(encode, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new AssertionError("URL encoding failed for: " + encode);
		}
	}
}
