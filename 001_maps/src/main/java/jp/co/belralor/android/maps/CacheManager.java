/*
 * Stores tile images as PNG files in one folder, one file per URL, with subclasses choosing the
 * folder. get() decodes a stored file, set() writes one, clean() trims by age and then by total
 * size, and clear() removes every file. Reads and writes both name files through file(), so they
 * stay matched only while that naming is unchanged.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.belralor.android.maps.conf.Constants;

/**
 * タイル画像をURLごとのファイルとしてキャッシュするクラスです。<br>
 * 保存先のフォルダはサブクラスが決めます。
 */
public abstract class CacheManager {

  /** キャッシュフォルダです。 */
  private final File dir;

  /**
   * コンストラクタです。
   * @param dir キャッシュフォルダ
   */
  protected CacheManager(File dir) {
    this.dir = dir;
  }

  /**
   * キャッシュした画像を返します。
   * @param url 画像のURL
   * @return キャッシュした画像、無い場合はnull
   */
  public Bitmap get(String url) {
    File file = file(url);
    if (!file.exists()) {
      return null;
    }
    // decodeFile returns null for a file it cannot decode, so a damaged entry reads as a miss.
    return BitmapFactory.decodeFile(file.getPath());
  }

  /**
   * 画像をキャッシュします。
   * @param url 画像のURL
   * @param bitmap 画像
   */
  public void set(String url, Bitmap bitmap) {
    // The folder is created on first write; write errors are swallowed, so a failed save only
    // causes a later miss.
    dir.mkdirs();
    OutputStream out = null;
    try {
      out = new FileOutputStream(file(url));
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * 有効期限({@link Constants#CACHE_LIMIT_EXPIRES})を過ぎたファイルを消し、
   * 合計サイズが上限以下になるまで古いファイルから消します。
   * @param limit 合計サイズの上限[byte]
   */
  public void clean(long limit) {
    // Files modified before this instant are deleted; survivors are summed, then removed oldest
    // first until the total fits. Example: survivors of 5, 3 and 4 KB, oldest first, with a 6 KB
    // limit: 12 → 7 → 4, so the two oldest go.
    long expires = System.currentTimeMillis() - Constants.CACHE_LIMIT_EXPIRES;
    List<File> files = new ArrayList<File>();
    long total = 0;
    for (File f : list()) {
      if (f.lastModified() < expires) {
        f.delete();
      } else {
        files.add(f);
        total += f.length();
      }
    }
    Collections.sort(files, new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
      }
    });
    for (int i = 0; i < files.size() && total > limit; i++) {
      total -= files.get(i).length();
      files.get(i).delete();
    }
  }

  /**
   * キャッシュを全て消します。
   */
  public void clear() {
    for (File f : list()) {
      f.delete();
    }
  }

  private List<File> list() {
    File[] files = dir.listFiles();
    // listFiles gives null when the folder is missing or unreadable; an empty list lets every
    // caller loop without a check.
    if (files == null) {
      return new ArrayList<File>();
    }
    return Arrays.asList(files);
  }

  /** URLをファイル名にします。 */
  private File file(String url) {
    try {
      return new File(dir, URLEncoder.encode(url, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
