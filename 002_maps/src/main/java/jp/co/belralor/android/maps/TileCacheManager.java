package jp.co.belralor.android.maps;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * タイルキャッシュマネージャ
 * 
 *
 */
public class TileCacheManager {

	/**
	 * メモリキャッシュ
	 */
	private MemoryCache mMemoryCache;
	
	/**
	 * ファイルキャッシュ
	 */
	private FileCache mFileCache;
	

	/**
	 * The memory cache holds 4 tiles. The file cache starts with capacity 0.
	 */
	public TileCacheManager(Context context) {
		
		// メモリキャッシュ
		
		mMemoryCache = new MemoryCache(4);

		// ファイルキャッシュ
		
		mFileCache = new FileCache(0, context);

	}

	/**
	 * 画像キャッシュを取得(まずはメモリキャッシュから取得し、なければファイルキャッシュから取得)
	 * @param tile タイル
	 * @param layerId レイヤーID
	 * @return ビットマップ
	 */
	public Bitmap cachedBitmap(Tile tile, String layerId) {
		
		// メモリキャッシュから取得を試みる
		
		Bitmap ret = mMemoryCache.cachedBitmap(tile, layerId);

		if (ret == null) {

			// ファイルキャッシュから取得を試みる
			
			ret = mFileCache.cachedBitmap(tile, layerId);
			
			// A file hit is copied into memory, so the next lookup for that tile skips the file
			// cache.
			if (ret != null) {
				
				// メモリキャッシュへ保存
				
				mMemoryCache.addBitmap(ret, tile, layerId);
				
			}
			
		}
		
		return ret;
		
	}

	/**
	 * 画像キャッシュを追加(メモリキャッシュとファイルキャッシュにキャッシュする)
	 * @param bitmap ビットマップ
	 * @param tile タイル
	 * @param layerId レイヤーID
	 */
	public void addBitmap(Bitmap bitmap, Tile tile, String layerId) {
		
		// Null input is dropped silently, because tileHash reads fields of tile and layerId.
		if (bitmap == null || tile == null || layerId == null) {
			
			return;
			
		}
		
		// メモリキャッシュへ保存
		
		mMemoryCache.addBitmap(bitmap, tile, layerId);
		
		// ファイルキャッシュへ保存
		
		mFileCache.addBitmap(bitmap, tile, layerId);
		
	}
	
	/**
	 * キャッシュ可能容量を取得
	 * @return キャッシュ可能容量
	 */
	public int getMemoryCacheCapacity() {
		
		return mMemoryCache.getCapacity();
		
	}
	
	/**
	 * キャッシュ可能容量をセット
	 * @param capacity キャッシュ可能容量
	 */
	public void setMemoryCacheCapacity(int capacity) {
		
		mMemoryCache.setCapacity(capacity);
		
	}

	/**
	 * キャッシュ可能容量を取得
	 * @return キャッシュ可能容量
	 */
	public int getDiskCacheCapacity() {
		
		return mFileCache.getCapacity();
		
	}
	
	/**
	 * キャッシュ可能容量をセット
	 * @param capacity キャッシュ可能容量
	 */
	public void setDiskCacheCapacity(int capacity) {
		
		mFileCache.setCapacity(capacity);
		
	}
	
	/**
	 * メモリキャッシュを全て削除
	 */
	public void removeMemoryCache() {
		
		mMemoryCache.removeAll();
		
	}
	
	/**
	 * キャッシュを全て削除
	 */
	public void removeAll()	{
		
		mMemoryCache.removeAll();
		
		mFileCache.removeAll();
		
	}
	
	
	
	/**
	 * 
	 * タイルからユニークなhashを取得
	 * @param tile タイル
	 * @param layerId レイヤーID
	 * @return hash
	 */
	public static long tileHash(Tile tile, String layerId) {
		
		// Zを56〜63ビット、Xを28〜55ビット、Yを0〜27ビットに詰める
		
		long z = (tile.z & 0xFF) ;

		// x and y keep their low 28 bits and z keeps its low 8 bits.
		long x = (tile.x & 0xFFFFFFF);

		long y = (tile.y & 0xFFFFFFF);

		long ret = ((z << 56) | (x << 28) | (y << 0));
		
		// レイヤーID文字列を掛け合わせてユニーク化(足すだけでは隣のタイルと重なる)
		
		for (int i = 0; i < layerId.length(); i++) {
			
			ret = ret * 1099511628211L + layerId.charAt(i);
			
		}
		
		return ret;
		
	}
	
}
