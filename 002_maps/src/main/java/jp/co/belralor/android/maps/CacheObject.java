package jp.co.belralor.android.maps;

import android.graphics.Bitmap;

import java.sql.Timestamp;

/**
 * CacheObject クラス
 * BitmapとTileとKeyの情報を持つクラス。
 * TileCacheに格納する単位となる。
 */
public class CacheObject {
	
	private Bitmap mCache;
	private Tile mTile;
	private String mKey;
	private Timestamp mTimestamp;
	
	/**
	 * コンストラクタ
	 * @param cache CacheのBitmap
	 * @param tile CashのTile
	 * @param key Cacheのアカウント名(Map名)
	 */
	public CacheObject(Bitmap cache, Tile tile, String key) {
		mCache = cache;
		mTile = tile;
		mKey = key;
		mTimestamp = new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * TimeStampを現在時刻にする。
	 */
	public void touch() {
		mTimestamp = new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * Cacheを取得する。
	 * @return Cache
	 */
	public Bitmap getCache() {
		return mCache;
	}
	
	/**
	 * Tileを取得する。
	 * @return Tile
	 */
	public Tile getTile() {
		return mTile;
	}
	
	/**
	 * Keyを取得する。
	 * @return Key
	 */
	public String getKey() {
		return mKey;
	}
	
	/**
	 * Timestampを取得する。
	 * @retrun Timestamp
	 */
	public Timestamp getTimestamp() {
		return mTimestamp;
	}

}
