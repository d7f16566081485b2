package jp.co.belralor.android.maps.conf;

import jp.co.belralor.android.maps.Auth;
import jp.co.belralor.android.maps.OnChangeZoomListener;
import jp.co.belralor.android.maps.OnFlingListener;
import jp.co.belralor.android.maps.OnResumeListener;
import jp.co.belralor.android.maps.ext.open.DefaultAuth;
import jp.co.belralor.android.maps.ext.open.LogListener;

/**
 * 定数を管理するクラスです。
 */
public final class Constants {
  /**
   * The private constructor means no instance can be made, so the values are only read through the
   * class.
   */
  private Constants() {

  }

  /** APIのバージョンです。 */
  public static final String API_VERSION = "2.7.8";

  /** ズームダウンボタン(無効時)です。 */
  public static final String ZOOM_DOWN_DISABLED =
    "http://labs.tiles.example/blog/member/btn_zoom_down_disabled.png";
  /** ズームダウンボタンです。 */
  public static final String ZOOM_DOWN =
    "http://labs.tiles.example/blog/member/btn_zoom_down.png";
  /** ズームダウンボタン(押下時)です。 */
  public static final String ZOOM_DOWN_PRESSED =
    "http://labs.tiles.example/blog/member/btn_zoom_down_pressed.png";
  /** ズームアップボタン(無効時)です。 */
  public static final String ZOOM_UP_DISABLED =
    "http://labs.tiles.example/blog/member/btn_zoom_up_disabled.png";
  /** ズームアップボタンです。 */
  public static final String ZOOM_UP =
    "http://labs.tiles.example/blog/member/btn_zoom_up.png";
  /** ズームアップボタン(押下時)です。 */
  public static final String ZOOM_UP_PRESSED =
      "http://labs.tiles.example/blog/member/btn_zoom_up_pressed.png";

  /** 著作権表示です。 */
  public static final String COPYRIGHT = "http://labs.tiles.example/blog/member/copyright1.png";

  /** 認証を定義します。 */
  public static final Auth AUTH = new DefaultAuth();
  /** ResumeListenerです。 */
  public static final OnResumeListener ON_RESUME_LISTENER = new LogListener();
  /** FlingListenerです。 */
  public static final OnFlingListener ON_FLING_LISTENER = new LogListener();
  /** ChangeZoomListenerです。 */
  public static final OnChangeZoomListener ON_CHANGE_ZOOM_LISTENER = new LogListener();

  /** キャッシュ上限サイズです。 */
  public static final long CACHE_LIMIT_SIZE = 100000000;
  /** キャッシュ有効期限です。 */
  public static final int CACHE_LIMIT_EXPIRES = 86400000 * 7;
}
