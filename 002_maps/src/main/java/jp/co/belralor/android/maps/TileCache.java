package jp.co.belralor.android.maps;

import android.graphics.Bitmap;

/**
 * タイルキャッシュ
 *
 */
public interface TileCache {

	/**
	 * 画像キャッシュを取得
	 * @param tile タイル
	 * @param layerId レイヤーID
	 * @return 画像キャッシュ
	 */
	public Bitmap cachedBitmap(Tile tile, String layerId);
	
	/**
	 * 画像キャッシュを追加
	 * @param bitmap 画像
	 * @param tile タイル
	 * @param layerId レイヤーID
	 */
	public void addBitmap(Bitmap bitmap, Tile tile, String layerId);
	
	/**
	 * キャッシュ可能容量を取得
	 * @return キャッシュ可能容量
	 */
	public int getCapacity();
	
	/**
	 * キャッシュ可能容量をセット
	 * @param capacity キャッシュ可能容量
	 */
	public void setCapacity(int capacity);
	
	/**
	 * 全て削除
	 */
	public void removeAll();
	
}
