/*
 * A map variant named "mm" that hands back the key given to its constructor.
 */
package jp.co.belralor.android.maps.ext.open;

import jp.co.belralor.android.maps.MMap;

/**
 * 軽い地図を表すクラスです。
 */
public class LightMap extends MMap {

  private String key;

  /**
   * コンストラクタです。
   * @param key 認証キー
   */
  public LightMap(String key) {
    super("mm");
    this.key = key;
  }

  @Override
  protected String getKey() {
    return key;
  }

}
