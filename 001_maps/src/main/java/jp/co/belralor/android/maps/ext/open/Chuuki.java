package jp.co.belralor.android.maps.ext.open;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 注記のテキストを表すクラスです。
 */
public class Chuuki {

  /** 左上のX座標です。 */
  public int x;
  /** 左上のY座標です。 */
  public int y;

  /** テキストです。 */
  public String value;
  /** textsize / typeface / color / backcolor などの設定です。 */
  public Paint paint;

  /** 描画しないかどうかを表すフラグです。 */
  public boolean hidden;

  /** テキストを描画した領域です。 */
  private Rect rect;

  /**
   * コンストラクタです。
   * @param x 左上のX座標
   * @param y 左上のY座標
   * @param value テキスト
   * @param paint textsize / typeface / color / backcolor などの設定
   */
  public Chuuki(int x, int y, String value, Paint paint) {
    this.x = x;
    this.y = y;
    this.value = value;
    this.paint = paint;

    this.rect = new Rect();
    this.paint.getTextBounds(value, 0, value.length(), rect);
  }

  /**
   * テキストを描画した領域を返します。
   * @return テキストを描画した領域
   */
  public Rect getRect() {
    return rect;
  }
}
