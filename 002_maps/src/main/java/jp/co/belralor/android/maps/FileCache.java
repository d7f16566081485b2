/*
 * Disk-backed tile cache that stores each bitmap as a PNG in a subdirectory of the app cache
 * directory. Each file is named by the decimal TileCacheManager.tileHash of its tile and key.
 * Capacity counts files, and zero disables both lookup and storage. Eviction deletes whichever
 * files listFiles returns first, and that order is not guaranteed.
 */
package jp.co.belralor.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache implements TileCache {
	
	private File mCacheDir;
	
	private int mCapacity;
	
	public FileCache(int capacity, Context context) {
		mCapacity = capacity;
		
		mCacheDir = new File(context.getCacheDir(), "mapionmaps.tile.cache");
		if (!mCacheDir.exists())
			mCacheDir.mkdir();
	}
	
	public Bitmap cachedBitmap(Tile tile, String key) {
		
		if(mCapacity == 0) return null;
		
		File file = new File(mCacheDir, String.valueOf(TileCacheManager.tileHash(tile, key)));
		
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.toString());
		} else {
			return null;
		}
	}

	public void addBitmap(Bitmap bitmap, Tile tile, String key) {
		
		if(mCapacity == 0) return;
		
		// Writers are serialized on this object; cachedBitmap does not take the lock.
		synchronized (this) {
			// アプリのキャッシュが消されていればディレクトリを作り直す
			if (!mCacheDir.exists())
				mCacheDir.mkdir();
			File[] files = mCacheDir.listFiles();
			if(files != null && files.length >= mCapacity) {
				// 容量の1割分のファイルを削除する
				FileFilter filter = new FileFilter() {
					// Deletes ceil(10% of capacity) files; for example, capacity 100 removes 10
					// and capacity 5 removes 1. The filter accepts files while its counter is
					// above zero.
					private int offset = (int)Math.ceil(mCapacity * 0.1);
					public boolean accept(File file) {
						return (offset -->0)? true : false;
					}
				};
				for (File file : mCacheDir.listFiles(filter)) {
					file.delete();
				}
			}
			// A tile with the same hash overwrites the existing file.
			File file = new File(mCacheDir, String.valueOf(TileCacheManager.tileHash(tile, key)));
			
			FileOutputStream fileOutputStream = null;
			
			try {
				fileOutputStream = new FileOutputStream(file);
				
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.flush();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public int getCapacity() {
		return mCapacity;
	}

	public void setCapacity(int capacity) {
		File[] files = mCacheDir.listFiles();
		if (mCapacity > capacity && files != null) 
		{
			// 新しい容量を超えた分のファイルを削除する
			final int diff = files.length - capacity;
			FileFilter filter = new FileFilter() {
				private int offset = diff;
				public boolean accept(File file) {
					return (offset -->0)? true : false;
				}
			};
			for (File file : mCacheDir.listFiles(filter)) {
				file.delete();
			}
		}
		
		mCapacity = capacity;
	}

	public void removeAll() {
		
		File[] files = mCacheDir.listFiles();
		
		if (files != null)
		{
			for (File file : files) {
				file.delete();
			}
		}
	}
}
