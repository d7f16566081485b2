/*
 * Downloads tiles on a thread pool and stores them through the TileCacheManager, skipping
 * duplicate requests. execute builds a string key from the tile and layer, adds it to a concurrent
 * set and submits a FutureTask. The key leaves the set after a stored download, a rejection,
 * out-of-memory cleanup, or ten seconds after an unknown-host failure. The task's toString returns
 * the key, which is how the rejection handler finds it.
 */
package jp.co.belralor.android.maps;

import android.graphics.Bitmap;

import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * タイルタスク
 *
 */
public class TileTask {

	/**
	 * ワークキュー
	 */
	private BlockingQueue<Runnable> workQueue;

	/**
	 * スレッドファクトリー
	 */
	private ThreadFactory threadFactory;

	/**
	 * 最大スレッド数
	 */
	private static final int DEFAULT_MAXIMUM_POOL_SIZE = 30;

	/**
	 * アイドルスレッドの稼働時間
	 */
	private static final int KEEP_ALIVE = 0;

	/**
	 * ThreadPoolExecutor
	 */
	private ThreadPoolExecutor executor;
	
	private RejectedExecutionHandler rejectedExecutionHandler;

	/**
	 * ダウンロード中一時タイルキーのコレクション
	 */
	private ConcurrentSkipListSet<String> mTmpTileKeySet = new ConcurrentSkipListSet<String>();
	
	/**
	 * キャッシュマネージャー
	 */
	private TileCacheManager mTileCacheManager;
	
	/**
	 * タイマー
	 */
	private Timer mTimer;
	

	/**
	 * コンストラクター
	 */
	public TileTask(TileCacheManager tileCacheManager) {

		// タイマー
		
		mTimer = new Timer();
		
		// タイルキャッシュマネージャー

		mTileCacheManager = tileCacheManager;

		// ワークキュー
		
		workQueue = new LinkedBlockingQueue<Runnable>(1);

		// スレッドファクトリー

		threadFactory = new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {

				return new Thread(r);
				
			}
			
		};
		
		// リジェクトエグセキューション
		
		rejectedExecutionHandler = new RejectedExecutionHandler() {
			
			// This runs once the pool is at its maximum threads and the one-slot queue is full. It
			// drops the key so the tile can be requested again.
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

				// キューからの超過リクエストのTileKeyを削除する
				
				mTmpTileKeySet.remove(r.toString());
				
			}
			
		};

		// ThreadPoolExecutor

		executor = new ThreadPoolExecutor(1,
				DEFAULT_MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.MILLISECONDS,
				workQueue, threadFactory, rejectedExecutionHandler);

	}

	/**
	 * ダウンロードタスクを追加
	 * @param url リクエストURL
	 * @param tile タイル
	 * @param layerId レイヤーID
	 */
	public void execute(final String url, final Tile tile, final String layerId) {

		// TileKeyの作成
		
		final String tileKey = new StringBuilder().
			append(tile.x).
			append("_").
			append(tile.y).
			append("_").
			append(tile.z).
			append("_").
			append(layerId).
			toString();
		
		// 既にダウンロード中ならキャンセル
		
		if (mTmpTileKeySet.contains(tileKey)) {
			
			// A key still in the set means the tile is in flight or within its ten-second wait.
			// For x=3, y=5, z=10 and layer "a" the key is "3_5_10_a".
			return;
			
		}

		// ダウンロード中一時タイルキーのコレクションであらかじめ追加
		
		mTmpTileKeySet.add(tileKey);
		
		// タイルのローカルコピー
		
		final int x = tile.x;
		
		// These copies fix the coordinates at call time, even if the caller's Tile changes later.
		final int y = tile.y;
		
		final int z = tile.z;

		// コンキャレンシー実行

		Callable<String> work = new Callable<String>() {
			
			public String call() throws Exception {
				
				try {
					
					// インターネットタイルのDL
					
					Bitmap bitmap = HttpClient.getBitmap(url);
					
					// If getBitmap returns null, addBitmap stores nothing and the key is still
					// removed.
					mTileCacheManager.addBitmap(bitmap, new Tile(x, y, z), layerId);
					
					// 成功したらダウンロード中一時タイルキーのコレクションから削除
					
					mTmpTileKeySet.remove(tileKey);
					
				} catch (UnknownHostException e) {
					
					// タイマーから10秒後にダウンロード中一時タイルキーのコレクションから削除するようにする
					
					e.printStackTrace();
					
					// The key stays in the set for 1000 * 10 ms, so requests for this tile are
					// skipped until the wait ends.
					mTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {

							mTmpTileKeySet.remove(tileKey);
							
						}
						
					}, 1000 * 10);
					
				} catch (OutOfMemoryError e) {
					
					// Both caches are cleared to free memory before the key is released for a
					// retry.
					mTileCacheManager.removeAll();
					
					mTmpTileKeySet.remove(tileKey);
					
				}
				
				return null;

			}
			
		};

		// done calls purge so that cancelled tasks leave the queue.
		FutureTask<String> futureTask = new FutureTask<String>(work) {
		
			@Override
			protected void done() {
				
				// キャンセル済みのタスクをキューから除去
				
				executor.purge();
				
			}
			
			@Override
			public String toString() {
				
				return tileKey;
				
			}
		
		};

		// Because of the custom rejection handler, a full pool does not throw here.
		try {
			
			// コンキャレンシー（ここでコケるとメモリ開放してスキップ）

			executor.execute(futureTask);
			
		} catch (OutOfMemoryError e) {
			
			// キャッシュを全て消去する

			mTileCacheManager.removeAll();

			// ダウンロード中一時タイルキーのコレクションから削除する

			mTmpTileKeySet.remove(tileKey);
			
		}
		
	}

	/**
	 * スレッド並列数を取得
	 * @return スレッド並列数
	 */
	int getMaximumPoolSize() {

		return executor.getMaximumPoolSize();

	}

	/**
	 * スレッド並列数を指定
	 * @param maximumPoolSize スレッド並列数
	 */
	void setMaximumPoolSize(int maximumPoolSize) {

		// ThreadPoolExecutor throws IllegalArgumentException for values below the core size of 1.
		executor.setMaximumPoolSize(maximumPoolSize);

	}

}
