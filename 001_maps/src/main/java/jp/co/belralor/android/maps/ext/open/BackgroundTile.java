/*
 * Builds the background bitmap for one tile. It derives a tile number from the tile's grid
 * position, downloads that image and stores it in the shared bitmap cache, so a repeat request for
 * the same tile skips the network.
 */
package jp.co.belralor.android.maps.ext.open;

import android.graphics.Bitmap;

import jp.co.belralor.android.maps.BitmapCache;
import jp.co.belralor.android.maps.BitmapTile;
import jp.co.belralor.android.maps.HttpClient;
import jp.co.belralor.android.maps.MapView;

/**
 * 背景画像のタイルを表現するクラスです。
 */
public class BackgroundTile extends BitmapTile {

  /**
   * コンストラクタです。
   * @param mapView MapView
   */
  public BackgroundTile(MapView mapView) {
    super(mapView);
  }

  @Override
  public Object generate() {
    // For x = 10, y = 20 the number is 20 * 57 + 10 - 1000 = 150.
    int tileNo = getY() * 57 + getX() - 1000;
    String url = "http://labs.tiles.example/blog/member/svg/01/000/000/001/" + tileNo + ".png";
    Bitmap bitmap;
    // Only downloads on a cache miss, and the result is cached under its address.
    if ((bitmap = BitmapCache.get(url)) == null) {
      bitmap = HttpClient.getBitmap(url, "Android " + mapView.getContext().getPackageName());
      BitmapCache.put(url, bitmap);
    }
    return bitmap;
  }

}
