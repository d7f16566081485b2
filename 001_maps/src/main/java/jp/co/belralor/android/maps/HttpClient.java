/*
 * Fetches a URL by HTTP GET and returns the body as bytes, a decoded Bitmap or UTF-8 text. Every
 * public method goes through get(), which returns null unless the server answers 200, so callers
 * need only a null check. Connecting and reading each time out after TIMEOUT milliseconds, and the
 * connection is disconnected on every path.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTPで画像や本文を取得します。<br>
 * 失敗した場合は例外を投げずにnullを返します。
 */
public class HttpClient {

    /** 接続・読み込みのタイムアウト[ms] */
    private static final int TIMEOUT = 10000;

    private HttpClient() {
    }

    /**
     * URLの画像を取得します。
     * @param url URL
     * @return 画像、取得できなかった場合はnull
     */
    public static Bitmap getBitmap(String url) {
        return getBitmap(url, null);
    }

    /**
     * URLの画像を取得します。
     * @param url URL
     * @param userAgent User-Agent、nullの場合は送りません
     * @return 画像、取得できなかった場合はnull
     */
    public static Bitmap getBitmap(String url, String userAgent) {
        byte[] body = get(url, userAgent);
        if (body == null) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not an image, so a 200 with a non-image
        // body also yields null.
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }

    /**
     * URLの本文を文字列で取得します。
     * @param url URL
     * @param userAgent User-Agent、nullの場合は送りません
     * @return 本文(UTF-8)、取得できなかった場合はnull
     */
    public static String getBody(String url, String userAgent) {
        byte[] body = get(url, userAgent);
        if (body == null) {
            return null;
        }
        return new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** 200で応答された本文を返します。 */
    private static byte[] get(String url, String userAgent) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            if (userAgent != null) {
                con.setRequestProperty("User-Agent", userAgent);
            }
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = con.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in memory, read 8 KB at a time until end of stream.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            // A malformed URL or an unsupported scheme is a failed request, as is an I/O error.
            return null;
        } finally {
            if (con != null) {
                // Runs after every return and catch, releasing the connection even when reading
                // the body fails.
                con.disconnect();
            }
        }
    }
}
