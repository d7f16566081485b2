/*
 * When retries are enabled, polls the MapView's tiles every two seconds on one background thread,
 * starting at once. It reloads every tile still marked REJECTED, using the tile key read once
 * here. stop ends the polling.
 */
package jp.co.belralor.android.maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ロード失敗のタイルを監視します。
 * */
public class RejectObserver {
	
	private MapView mapView;
	private ScheduledExecutorService executor;
	private String tileKey;

	RejectObserver(MapView mapView) {
		this.mapView = mapView;
		tileKey = mapView.getTileKey();
		if (mapView.retryEnabled) {
			final RejectObserver observer = this;
			executor = Executors.newSingleThreadScheduledExecutor();
			executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public final void run() {
					ArrayList<Tile> tiles = observer.mapView
							.getTiles();
					Iterator<Tile> it = tiles.iterator();
					while (it.hasNext()) {
						Tile tile = it.next();
						// Reference comparison with the shared marker bitmap.
						if (tile.getBitmap() == Bitmaps.REJECTED) {
							TileTask.load(tile, observer.tileKey);
						}
					}
				}
			}, 0, 2, TimeUnit.SECONDS);
		}
	}
	
	final void stop() {
		// Without retries no executor is created, so stop does nothing.
		if (executor != null) {
			executor.shutdown();
		}
	}
}
