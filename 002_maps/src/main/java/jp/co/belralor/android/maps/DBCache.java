package jp.co.belralor.android.maps;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * DBCache クラス
 * 未実装のTileCache。
 * キャッシュは保存せず、常にキャッシュ無しとして振る舞う。
 */
public class DBCache implements TileCache {
	
	public static final String TABLE_NAME = "tilecache";
	
	private int mCapacity;
	
	public DBCache(int capacity, Context context) {
		mCapacity = capacity;
	}
	
	/**
	 * キャッシュからタイルに該当するBitmapを取得する。
	 * キャッシュに存在しない場合はnullを返す。
	 * @param tile キャッシュするタイル情報
	 * @param key  キャッシュするアカウント情報(Map名)
	 * @return キャッシュが有れば該当のBitmapを返し、無ければnull
	 */
	public Bitmap cachedBitmap(Tile tile, String key) {
		return null;
	}

	/**
	 * Bitmapをキャッシュに登録する。
	 * @param bitmap キャッシュするBitmap
	 * @param tile キャッシュするTile情報
	 * @param key キャッシュするアカウント情報(Map名)
	 */
	public void addBitmap(Bitmap bitmap, Tile tile, String key) {
		
	}

	/**
	 * キャッシュの容量を取得する。
	 * @return キャッシュの容量
	 */
	public int getCapacity() {
		return mCapacity;
	}

	/**
	 * キャッシュの容量を設定する。
	 * @param capacity キャッシュする容量
	 */
	public void setCapacity(int capacity) {
		mCapacity = capacity;
	}
	
	/**
	 * 全てのキャッシュを削除する。
	 */
	public void removeAll() {
		
	}

}
