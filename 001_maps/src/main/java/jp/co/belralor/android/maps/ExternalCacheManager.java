/*
 * Caches tiles under Android/data/<package>/cache/maps on the external storage root, a folder
 * named after the host app.
 */
package jp.co.belralor.android.maps;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 外部ストレージのアプリ用キャッシュフォルダへキャッシュします。
 */
public class ExternalCacheManager extends CacheManager {

  /**
   * コンストラクタです。
   * @param context コンテキスト
   */
  public ExternalCacheManager(Context context) {
    super(new File(Environment.getExternalStorageDirectory(),
        "Android/data/" + context.getPackageName() + "/cache/maps"));
  }
}
