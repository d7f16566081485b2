/*
 * Reads annotation labels from an SVG tile. Each text element becomes a Chuuki holding its
 * position, a Paint built from its font size, its colour and the view's typeface, and its text
 * content. Other elements are passed over. Parsing stops quietly at an XML or I/O error and
 * returns what was read by then.
 */
package jp.co.belralor.android.maps.ext.open;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.belralor.android.maps.MapView;

/**
 * 注記タイルのSVGから注記を読み取るクラスです。<br>
 * text要素の位置(x, y)、文字の大きさ(font-size)、色(fill)、テキストを読みます。
 */
public final class SVGParser {

  /** font-size が無い場合の文字の大きさです(SVGの既定値)。 */
  private static final float DEFAULT_SIZE = 16;

  /**
   * The class has only static methods, so no instances are made.
   */
  private SVGParser() {
  }

  /**
   * SVGを読み、注記のリストを返します。
   * @param in SVGの入力ストリーム
   * @param mapView 文字のフォントを持つMapView
   * @return 注記のリスト、読めなかった場合はそれまでに読んだ注記
   */
  public static ArrayList<Chuuki> parse(InputStream in, MapView mapView) {
    ArrayList<Chuuki> chuukis = new ArrayList<Chuuki>();
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, null);
      int type;
      while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
        if (type == XmlPullParser.START_TAG && "text".equals(parser.getName())) {
          // Coordinates are truncated, so "12.9" becomes 12; a missing attribute gives 0.
          int x = (int) number(parser.getAttributeValue(null, "x"), 0);
          int y = (int) number(parser.getAttributeValue(null, "y"), 0);
          Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          paint.setTextSize(number(parser.getAttributeValue(null, "font-size"), DEFAULT_SIZE));
          String fill = parser.getAttributeValue(null, "fill");
          paint.setColor(fill == null ? Color.BLACK : Color.parseColor(fill));
          paint.setTypeface(mapView.getTypeface());
          // nextText reads the element's text and moves to its end tag, so the loop goes on from
          // the next element.
          String value = parser.nextText();
          chuukis.add(new Chuuki(x, y, value, paint));
        }
      }
    } catch (XmlPullParserException e) {
    } catch (IOException e) {
    }
    return chuukis;
  }

  /** "12" や "12.5px" を数値にします。 */
  private static float number(String value, float defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    // The value is trimmed and every "px" is dropped, so " 12.5px " gives 12.5.
    return Float.parseFloat(value.trim().replace("px", ""));
  }
}
