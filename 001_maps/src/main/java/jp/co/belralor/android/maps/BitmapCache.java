package jp.co.belralor.android.maps;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 取得済みの画像をURLごとにメモリに持つクラスです。
 */
public final class BitmapCache {

  /** 持つ画像の数です。 */
  private static final int SIZE = 64;

  /** URLごとの画像です。 */
  private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(SIZE);

  private BitmapCache() {
  }

  /**
   * 取得済みの画像を返します。
   * @param url 画像のURL
   * @return 画像、無い場合はnull
   */
  public static Bitmap get(String url) {
    return CACHE.get(url);
  }

  /**
   * 取得した画像を持ちます。
   * @param url 画像のURL
   * @param bitmap 画像(nullは持ちません)
   */
  public static void put(String url, Bitmap bitmap) {
    if (bitmap != null) {
      CACHE.put(url, bitmap);
    }
  }
}
