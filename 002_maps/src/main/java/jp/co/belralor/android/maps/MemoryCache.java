/*
 * Keeps tile bitmaps in a bounded concurrent map, so several threads can look up and add tiles at
 * once. Each entry is keyed by TileCacheManager.tileHash of the tile and layer ID, and a miss
 * returns null.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

public class MemoryCache implements TileCache {

	/**
	 * メモリキャッシュ
	 */
	private ConcurrentLinkedHashMap<Long, CacheObject> mCache;
	
	/**
	 * コンストラクター
	 * @param cacheSize キャッシュ可能容量
	 */
	public MemoryCache(int cacheSize) {
		
		// With the library's default weigher each entry weighs 1, so cacheSize is a count of
		// bitmaps. Beyond that count the least recently used entry is evicted.
		mCache = new ConcurrentLinkedHashMap.Builder<Long, CacheObject>().
			maximumWeightedCapacity(cacheSize).
			build();
		
	}

	@Override
	public Bitmap cachedBitmap(Tile tile, String layerId) {
		
		long key = TileCacheManager.tileHash(tile, layerId);
		
		CacheObject cacheObject = mCache.get(key);
		
		return (cacheObject == null) ? null : cacheObject.getCache();
		
	}

	@Override
	public void addBitmap(Bitmap bitmap, Tile tile, String layerId) {

		CacheObject cacheObject = new CacheObject(bitmap, tile, layerId);
		
		long key = TileCacheManager.tileHash(tile, layerId);
		
		// An entry already stored under this key is kept, so a second add does not replace its
		// bitmap.
		if (!mCache.containsKey(key)) {
			
			mCache.put(key, cacheObject);
			
		}
		
	}

	@Override
	public int getCapacity() {

		return (int)mCache.capacity();
		
	}

	@Override
	public void setCapacity(int capacity) {

		mCache.setCapacity(capacity);
		
	}

	@Override
	public void removeAll() {

		mCache.clear();
		
	}

}
