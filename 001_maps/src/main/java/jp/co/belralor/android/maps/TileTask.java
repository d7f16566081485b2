/*
 * Fetches a tile's content on one background thread and hands it to the main thread, which applies
 * it only if the tile still stands where it stood when the request was made. execute captures the
 * tile's x and y and the view's zoom level on the caller's thread, queues generate on the pool,
 * and posts reflect back through a main-looper handler. Tiles are reused, so that captured triple
 * is the only link between a request and its tile. Requests run one at a time, in the order they
 * are given.
 */
package jp.co.belralor.android.maps;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * タイルの内容を画面外のスレッドで取得し、画面のスレッドで反映します。<br>
 * タイルは使い回されるため、取得中に番号かズームレベルが変わったタイルには、古い内容を反映しません。
 */
public class TileTask {

    private final MapView mapView;

    /** 取得を行うスレッドプール、タイルは要求順に1つずつ取得します */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "TileTask");
                    // A daemon thread does not keep the process alive when it is the only thread
                    // left.
                    t.setDaemon(true);
                    return t;
                }
            });

    /** 画面のスレッドのハンドラ */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * コンストラクタ。
     * @param mapView MapView
     */
    public TileTask(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * タイルの内容の取得を始めます。
     * @param tile タイル
     */
    void execute(final Tile tile) {
        // These values are captured before queuing, so the main-thread check compares against the
        // state at request time. For example, a tile asked for at (5, 3) and zoom 8 that has been
        // shifted to (9, 3) before its download ends gets nothing.
        final int x = tile.getX();
        final int y = tile.getY();
        final int zoom = mapView.getZoomLevel();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Object resource = tile.generate();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tile that moved on while this ran has been requested again; the
                        // late result would put the wrong ground in it.
                        if (tile.getX() == x && tile.getY() == y && mapView.getZoomLevel() == zoom) {
                            tile.reflect(resource);
                        }
                    }
                });
            }
        });
    }

    /**
     * 取得を行うスレッドの数を返します。
     * @return スレッドの数
     */
    public int getPoolSize() {
        // This is 0 until the first task starts the one thread, and with core and maximum size 1
        // it is never more than 1.
        return pool.getPoolSize();
    }
}
