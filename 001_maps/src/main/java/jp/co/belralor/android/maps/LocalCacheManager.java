/*
 * Caches tiles in a maps folder inside the app's internal cache directory, private to the app.
 */
package jp.co.belralor.android.maps;

import android.content.Context;

import java.io.File;

/**
 * アプリ自身のキャッシュフォルダへキャッシュします。
 */
public class LocalCacheManager extends CacheManager {

  /**
   * コンストラクタです。
   * @param context コンテキスト
   */
  public LocalCacheManager(Context context) {
    super(new File(context.getCacheDir(), "maps"));
  }
}
