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

	private HttpClient() {
	}

	/**
	 * URLの本文を文字列で取得する。
	 * @param url URL
	 * @return 本文(取得できなければnull)
	 */
	public static String getBody(String url) {

		HttpURLConnection con = null;

		try {

			con = open(url, null);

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

			return out.toString("UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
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

		HttpURLConnection con = null;

		try {

			con = open(url, userAgent);

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();

			return bitmap;

		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, String userAgent) throws IOException {

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		if (userAgent != null) {
			con.setRequestProperty("User-Agent", userAgent);
		}

		return con;
	}
}
