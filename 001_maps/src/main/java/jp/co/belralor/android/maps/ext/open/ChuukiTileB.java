/*
 * Renders a tile's labels once into a 256x256 bitmap and draws that bitmap at the tile's position,
 * instead of drawing each string on every frame. generate fills both the label list and the
 * bitmap, so executeOK turns false as soon as generate succeeds. reflect only asks for a repaint.
 * loading clears the list but not the bitmap, so the previous image keeps being drawn until
 * generate replaces it.
 */
package jp.co.belralor.android.maps.ext.open;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.belralor.android.maps.MapView;
import jp.co.belralor.android.maps.Tile;

/**
 * 注記のタイルを表現するクラスです。
 */
public class ChuukiTileB extends Tile {

  /**
   * コンストラクタです。
   * @param mapView MapView
   */
  public ChuukiTileB(MapView mapView) {
    // The bitmap starts null, so draw shows nothing until generate succeeds.
    super(mapView);
  }

  /** 注記のリストです。 */
  private ArrayList<Chuuki> chuukis;
  /** 注記のビットマップです。 */
  private Bitmap chuukiBitmap;
  /** 描画用Paint(AntiAliasなし) */
  private Paint pseudoPaint = new Paint();

  @Override
  public void loading() {
    this.chuukis = null;
  }

  @Override
  public void draw(Canvas canvas) {
    // Stays empty until generate has produced a bitmap.
    if (this.chuukiBitmap != null) {
      canvas.drawBitmap(this.chuukiBitmap,
          getLeft(),
          getTop(),
          pseudoPaint);
    }
  }

  @Override
  public Object generate() {

    InputStream in = null;
    try {
      // For x = 10, y = 20 this gives tile number 150.
      int tileNo = getY() * 57 + getX() - 1000;
      String urlStr = "http://labs.tiles.example/blog/member/svg/01/000/000/001/" + tileNo + ".svg";

      URL url = new URL(urlStr);
      in = url.openStream();

      // A single anti-aliased Paint is shared by every label, so they all get the same colour,
      // size and typeface.
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setARGB(255, 50, 80, 80);
      paint.setTextSize(20);
      paint.setTypeface(mapView.getTypeface());

      // If an exception occurs before this line, the list stays null and executeOK keeps returning
      // true.
      this.chuukis = new ArrayList<Chuuki>();
      // The y values step by 20 from 20 to 240 and are text baselines, so each row sits above its
      // value.
      this.chuukis.add(new Chuuki(0, 20, "あいうえおあいうえおあいうえお", paint));
      this.chuukis.add(new Chuuki(0, 40, "かきくけこかきくけこかきくけこ", paint));
      this.chuukis.add(new Chuuki(0, 60, "さしすせそさしすせそさしすせそ", paint));
      this.chuukis.add(new Chuuki(0, 80, "たちつてとたちつてとたちつてと", paint));
      this.chuukis.add(new Chuuki(0, 100, "なにぬねのなにぬねのなにぬねの", paint));
      this.chuukis.add(new Chuuki(0, 120,"はひふへほはひふへほはひふへほ", paint));
      this.chuukis.add(new Chuuki(0, 140,"まみむめもまみむめもまみむめも", paint));
      this.chuukis.add(new Chuuki(0, 160, "あいうえおあいうえおあいうえお", paint));
      this.chuukis.add(new Chuuki(0, 180, "かきくけこかきくけこかきくけこ", paint));
      this.chuukis.add(new Chuuki(0, 200, "さしすせそさしすせそさしすせそ", paint));
      this.chuukis.add(new Chuuki(0, 220, "たちつてとたちつてとたちつてと", paint));
      this.chuukis.add(new Chuuki(0, 240, "なにぬねのなにぬねのなにぬねの", paint));

      // Matches the 256-pixel tile size, and the label text is drawn onto this bitmap.
      chuukiBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
      Canvas chuukiCanvas = new Canvas(chuukiBitmap);
      for (Chuuki c : chuukis) {
        chuukiCanvas.drawText(c.value, c.x, c.y, c.paint);
      }

      return chuukiBitmap;
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
    // Failures return null, and the bitmap field keeps whatever it held before.
    return null;
  }

  @Override
  public void reflect(Object resource) {
    // The resource is not used, because generate already stored the bitmap in the field.
    mapView.invalidate();
  }

  @Override
  public boolean executeOK() {
    if (chuukis == null) {
      return true;
    }
    return false;
  }

  /**
   * 注記のリストを取得します。
   * @return 注記のリスト
   */
  public ArrayList<Chuuki> getChuukis() {
    return chuukis;
  }

}
