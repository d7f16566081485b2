/*
 * Loads a tile's text labels from an SVG document and draws each visible label at its tile offset,
 * rotated with the map. generate fetches and parses the labels, and reflect stores the result and
 * repaints the view. executeOK reports true only while no list is held, and loading clears the
 * list so the tile is fetched again.
 */
package jp.co.belralor.android.maps.ext.open;

import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.belralor.android.maps.MapUtil;
import jp.co.belralor.android.maps.MapView;
import jp.co.belralor.android.maps.Tile;

/**
 * 注記のタイルを表現するクラスです。
 */
public class ChuukiTile extends Tile {

  /** 注記のリストです。 */
  private ArrayList<Chuuki> chuukis;

  /**
   * コンストラクタです。
   * @param mapView MapView
   */
  public ChuukiTile(MapView mapView) {
    super(mapView);
  }

  @Override
  public void loading() {
    // Clearing the list makes executeOK return true and empties draw until reflect runs again.
    this.chuukis = null;
  }

  @Override
  public void draw(Canvas canvas) {
    if (this.chuukis != null) {
      for (Chuuki c : this.chuukis) {
        if (!c.hidden) {
          // Label coordinates are relative to the tile, so the tile's top-left position is added.
          float left = getLeft() + c.x;
          float top = getTop() + c.y;
          float[] lefttop = new float[]{left, top};
          // The rotated point is read back from the same array before drawing.
          MapUtil.rotateItemFromCenter(
              mapView.getDegrees(), lefttop, mapView.getViewWidth(), mapView.getViewHeight());

          canvas.drawText(c.value, lefttop[0], lefttop[1], c.paint);
        }
      }
    }
  }

  @Override
  public Object generate() {
    InputStream in = null;
    try {
      // This uses the same tile-number formula as the background tiles, so labels line up with
      // their images.
      int tileNo = getY() * 57 + getX() - 1000;
      String urlStr = "http://labs.tiles.example/blog/member/svg/01/000/000/001/" + tileNo + ".svg";

      URL url = new URL(urlStr);
      in = url.openStream();
      return SVGParser.parse(in, mapView);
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
    // On any failure an empty list is returned, and once reflected it stops executeOK from asking
    // again.
    return new ArrayList<Chuuki>();
  }

  @Override
  public void reflect(Object resource) {
    // The list is set before distinct and invalidate run, so the repaint sees the new labels.
    this.chuukis = (ArrayList<Chuuki>) resource;
    mapView.distinct();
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
