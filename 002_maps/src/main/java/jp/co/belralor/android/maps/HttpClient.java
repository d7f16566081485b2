/*
 * Fetches a URL over HttpURLConnection with 10 second connect and read timeouts and buffers the
 * whole body in memory. getBody decodes the body as UTF-8 and getBitmap decodes it as an image. A
 * non-200 status or an I/O failure becomes null, but getBitmap rethrows UnknownHostException to
 * its caller.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * HTTP通信をまとめたクラス。
 * 
 */
public class HttpClient {

	/**
	 * タイムアウト(ミリ秒)
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * The constructor is private because the class offers only static methods.
	 */
	private HttpClient() {
	}

	/**
	 * URLの本文を文字列で取得する。
	 * @param url URL
	 * @return 本文(取得できなければnull)
	 */
	public static String getBody(String url) {

		try {

			byte[] body = read(url, null);
			return body == null ? null : new String(body, "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * URLの画像を取得する。
	 * @param url URL
	 * @return 画像(取得できなければnull)
	 * @throws UnknownHostException ホストが見つからない
	 */
	public static Bitmap getBitmap(String url) throws UnknownHostException {

		return getBitmap(url, null);

	}

	/**
	 * User-Agentを指定してURLの画像を取得する。
	 * @param url URL
	 * @param userAgent User-Agent
	 * @return 画像(取得できなければnull)
	 * @throws UnknownHostException ホストが見つからない
	 */
	public static Bitmap getBitmap(String url, String userAgent) throws UnknownHostException {

		try {

			byte[] body = read(url, userAgent);
			// decodeByteArray also returns null when the bytes are not an image.
			return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);

		} catch (UnknownHostException e) {
			// This catch must come before the IOException catch, which would otherwise swallow the
			// subclass.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * URLの本文を取得する。
	 * @return 本文(200以外ならnull)
	 */
	private static byte[] read(String url, String userAgent) throws IOException {

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		if (userAgent != null) {
			// The header is set only when an agent is given; otherwise the connection keeps its
			// default.
			con.setRequestProperty("User-Agent", userAgent);
		}

		try {

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();

			return out.toByteArray();

		} finally {
			// This runs on every path, including the null return for a non-200 reply and a failed
			// read.
			con.disconnect();
		}
	}
}
