package jp.co.belralor.android.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地図を描画するビューです。
 *
 * <p>
 * マップ(地図データの取得方法や直交座標変換の方式など)は Map.java を見て下さい。<br>
 * マーカーは Overlay.java を見て下さい。<br>
 * タイルが格納される二段のキャッシュは TileCacheManager.java を見て下さい。
 * </p>
 */
public class MapView extends SurfaceView implements Runnable,
		SurfaceHolder.Callback {
	
	public static final GeoPoint LONGBEACH = new GeoPoint(35.301667, 139.283333);
	
	/**
	 * デフォルトのアニメーションズームのインターバルです。
	 */
	public static final long DEFAULT_ANIMATE_ZOOM_INTERVAL = 10;
	
	/**
	 * デフォルトのアニメーションズームのステップです。
	 */
	public static final float DEFAULT_ANIMATE_ZOOM_STEPS = 0.05f;

	private static final ArrayList<String> BELRALOR_KEYS = new ArrayList<String>();

	private static final int GRAY_COLOR = Color.rgb(0xE5, 0xE5, 0xE5);

	/**
	 * The whole map spans -1 to 1 on both axes. A viewport width of 2 is scale 1 (zoom 0), and
	 * each halving of the width adds one zoom level.
	 */
	private static final double AXIS_X_MIN = -1f;

	private static final double AXIS_X_MAX = 1f;

	private static final double AXIS_Y_MIN = -1f;

	private static final double AXIS_Y_MAX = 1f;
	
	private static final String ANALYTICS_UA = "UA-00000000-0";

	/**
	 * Passed to Zoomer.startZoom for tap and button zooms. computeScroll sets the width to (1 -
	 * currZoom) times the start width, so a currZoom of 0.3 leaves 0.7 of it; the negative value
	 * widens it instead.
	 */
	private static final float ZOOM_AMOUNT = 0.3f;

	static {
		BELRALOR_KEYS.add("mapitan");
	}

	private TileCacheManager mTileCacheManager;

	/**
	 * One viewport width is drawn as this many screen pixels (see getDrawX). Every
	 * pixel-to-viewport conversion in the class therefore uses viewport width / 256.
	 */
	private static final int BASE_TILE_LENGTH = 256;
	
	/**
	 * Scratch tile key reused for every tile of every frame, so drawOnCanvas allocates no Tile
	 * objects. mUpTile and mSmallTile serve the same purpose for the parent-tile and child-tile
	 * lookups.
	 */
	private Tile mReuseTile = new Tile(0, 0, 0);
	
	private Bitmap mReuseBitmap;
	
	private Tile mUpTile = new Tile(0, 0, 0);
	
	private Thread mThread;

	private SurfaceHolder mHolder;

	/**
	 * The live viewport, written on the UI thread. Its top field is the smaller y and is drawn
	 * lower on screen, and bottom is the larger y and is drawn higher, as getDrawY shows. width()
	 * and height() are therefore positive.
	 */
	private RectD mCurrentViewport = new RectD(AXIS_X_MIN, AXIS_Y_MIN,
			AXIS_X_MAX, AXIS_Y_MAX);

	/**
	 * Drawable area inside the padding, set in surfaceChanged. Its center is the screen point that
	 * the viewport center is drawn at.
	 */
	private Rect mContentRect = new Rect();

	// 描画ループ中に使うビューポートのコピー
	private RectD mInLoopViewport = new RectD(AXIS_X_MIN, AXIS_Y_MIN, AXIS_X_MAX,
			AXIS_Y_MAX);

	private Bitmap mLoadingBitmap;

	private ScaleGestureDetector mScaleGestureDetector;

	private GestureDetectorCompat mGestureDetector;

	private OverScroller mScroller;

	private Zoomer mZoomer;

	/**
	 * Point in normalized units that a Zoomer zoom keeps fixed. computeScroll keeps it at the same
	 * fraction of the viewport as it had in mScrollerStartViewport.
	 */
	private PointD mZoomFocalPoint = new PointD();

	/**
	 * Copy of the viewport taken when a touch, fling or Zoomer zoom starts. computeScroll derives
	 * zoom widths from it instead of from the changing viewport.
	 */
	private RectD mScrollerStartViewport = new RectD();

	/**
	 * Virtual scroll surface for OverScroller, measured in scroller pixels. Each axis is 1024
	 * divided by the viewport extent on that axis.
	 */
	private Point mSurfaceSizeBuffer = new Point();

	/**
	 * Source rectangle covering a whole map tile. Its size comes from the map's tile length, and
	 * setMap rebuilds it for each new map.
	 */
	private Rect mSrc;

	/**
	 * Reused screen rectangle that each tile is drawn into. It is filled from getDrawX and
	 * getDrawY on the tile's edges.
	 */
	private RectF mDest = new RectF();

	private MapsContainer mMapsContainer;

	private Bitmap mGrayBitmap;

	private TileTask mTileTask;

	private OverlayBundle mOverlayBundle;

	private boolean mScrolling;

	private boolean mScaling;

	private boolean mTouching;

	private boolean mDoubleTapping;

	private Paint mFilterTruePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private float mDegrees;

	private String mKey;

	private boolean mUser;

	private boolean mFreeUser;

	private float mTouchDownX;

	private float mTouchDownY;

	private float mPrevTouchY;

	private ArrayList<MoveendListener> mMoveendListeners = new ArrayList<MoveendListener>();

	private ArrayList<ZoomstartListener> mZoomstartListeners = new ArrayList<ZoomstartListener>();

	private ArrayList<ZoomendListener> mZoomendListeners = new ArrayList<ZoomendListener>();

	private Handler mAnimateCenterHandler;

	private Handler mScaleAfterHandler;

	private Handler mDoubleTapCheckHandler;

	private Handler mZoomendCheckHandler;

	private int mPrevTouchPointerCount;

	private boolean mPrevTouchPointerCountIsTwo;

	private long mTouchStartTime;

	/**
	 * Viewport width recorded at ACTION_DOWN. ACTION_UP fires zoomend only if the width has
	 * changed, that is, only when the gesture zoomed.
	 */
	private double mWidthForZoomendListener;

	private boolean mAnimateZooming;

	/**
	 * Zero means the memory cache size is recomputed from the screen whenever the screen or tile
	 * settings change. setMemoryCacheCapacity stores its clamped value here, which stops that
	 * recomputation.
	 */
	private int mFixMemoryCacheCapacity;

	/**
	 * Tiles needed to cover the square drawing area, from
	 * optimizeMemoryCacheCapacityAndMaximumPoolSize. It is the TileTask pool size and the lowest
	 * memory cache capacity allowed.
	 */
	private int mNeedsTileCount;

	/**
	 * Bounds on the viewport center, in normalized units. While its left is exactly AXIS_X_MIN,
	 * constrainViewport skips it entirely, so the default leaves the center free.
	 */
	private RectD mConstrainRect = new RectD(AXIS_X_MIN, AXIS_Y_MIN, AXIS_X_MAX,
			AXIS_Y_MAX);

	/**
	 * False until setCenterProjectedPoint has been called once. Until then drawOnCanvas paints
	 * only gray.
	 */
	private boolean mDoneSetCenter;

	private Matrix mBigTileMatrix = new Matrix();

	private Tile mSmallTile = new Tile(0, 0, 0);

	private Bitmap mSmallTileBitmap;

	private Canvas mSmallTileCanvas;

	/**
	 * True while a finger held down after a double tap drags to zoom. The draw loop uses it to
	 * pick the fast frame rate.
	 */
	private boolean mOneFingerZooming;

	/**
	 * Offset between view zoom and tile zoom: drawOnCanvas loads tiles at level getZoom() + (1 -
	 * mTileCoe). It also picks the tile size assumed when sizing the memory cache.
	 */
	private float mTileCoe;

	/**
	 * 略式コンストラクタです。
	 *
	 * @param context
	 */
	public MapView(Context context) {
		this(context, "", null);
	}

	/**
	 * APIキーを指定するコンストラクタです。
	 *
	 * @param context
	 * @param key
	 */
	public MapView(Context context, String key) {
		this(context, key, null);
	}

	/**
	 * Map を与えるパターンです。
	 *
	 * @param context
	 * @param key
	 * @param map
	 */
	public MapView(Context context, String key, Map map) {
		super(context);

		this.mKey = key;

		// mUser governs what happens once the surface exists. Without it, run returns at once and
		// draws nothing, and surfaceCreated sends no tracker events.
		Auth auth = new Auth(getContext());
		this.mUser = auth.isUser(key);

		// mFreeUser is true for any key not in BELRALOR_KEYS, and it blocks setDegrees.
		this.mFreeUser = !BELRALOR_KEYS.contains(key);

		// Solid 256-pixel placeholder bitmap, painted once here and reused for every missing tile
		// or quadrant.
		this.mGrayBitmap = Bitmap.createBitmap(BASE_TILE_LENGTH,
				BASE_TILE_LENGTH, Bitmap.Config.ARGB_8888);
		Canvas grayBitmapCanvas = new Canvas(this.mGrayBitmap);
		grayBitmapCanvas.drawColor(GRAY_COLOR);

		// Shared bitmap that the four child tiles of a missing tile are shrunk into. Each use
		// overwrites it, and it is drawn before the next tile reuses it.
		this.mSmallTileBitmap = Bitmap.createBitmap(BASE_TILE_LENGTH,
				BASE_TILE_LENGTH, Bitmap.Config.ARGB_8888);
		this.mSmallTileCanvas = new Canvas(mSmallTileBitmap);

		SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float scaledDensity = metrics.scaledDensity;
		// The density is clamped to 1.5..3 and mapped linearly onto 0..1. For example, 1.5 or less
		// gives 0, 2.25 gives 0.5, and 3 or more gives 1.
		if (scaledDensity < 1.5f) {
			scaledDensity = 1.5f;
		}
		if (scaledDensity > 3.0f) {
			scaledDensity = 3.0f;
		}
		this.mTileCoe = (scaledDensity - 1.5f) / 1.5f;

		// A zero coefficient is raised to 0.0001, the same floor that getTileCoe and setTileCoe
		// keep.
		if (this.mTileCoe == 0) {
			this.mTileCoe = 0.0001f;
		}

		this.mTileCacheManager = new TileCacheManager(context);
		this.mTileTask = new TileTask(mTileCacheManager);

		this.mScaleGestureDetector = new ScaleGestureDetector(context,
				this.mScaleGestureListener);
		this.mGestureDetector = new GestureDetectorCompat(context,
				this.mGestureListener);

		this.mOverlayBundle = new OverlayBundle();

		this.mScroller = new OverScroller(context);
		this.mZoomer = new Zoomer(context);

		this.mMapsContainer = new MapsContainer();
		if (map == null) {
			map = new BelralorMap();
		}
		this.mMapsContainer.setMap(map);
		this.mMapsContainer.setTileCoe(this.mTileCoe);

		// The source rectangle comes from the container's tile length, not from BASE_TILE_LENGTH,
		// so tiles of any size are stretched onto the 256-pixel destination.
		this.mSrc = new Rect(0, 0, this.mMapsContainer.getTileLength(),
				this.mMapsContainer.getTileLength());

		// The view starts at the full-range viewport (zoom 0). No draw loop is running yet, so
		// waitLoop inside zoomend returns at once.
		setZoom(this.mMapsContainer.getMinZoom());
	}

	/**
	 * SurfaceView を生成するコールバックです。
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// The Handlers exist only between this callback and surfaceDestroyed. The pinch-end,
		// double-tap and tap-zoom paths that post to them therefore need a live surface.
		this.mScaleAfterHandler = new Handler();
		this.mDoubleTapCheckHandler = new Handler();
		this.mZoomendCheckHandler = new Handler();

		this.mHolder = holder;

		// Each surface gets a fresh draw thread. run loops only while mThread is non-null, and
		// surfaceDestroyed clears it.
		this.mThread = new Thread(this);
		this.mThread.start();

		if (!this.mUser) {
			return;
		}

		BelralorAnalyticsTracker tracker = new BelralorAnalyticsTracker(
				ANALYTICS_UA, getContext(), mKey);
		// One "load" event is sent per map in the container, each time the surface is created for
		// a recognized key.
		ArrayList<Map> maps = this.mMapsContainer.getMaps();

		Iterator<Map> ite = maps.iterator();
		while (ite.hasNext()) {
			Map next = ite.next();
			tracker.trackEvent("load", next.getName());
		}
	}

	/**
	 * SurfaceView のサイズを変更するコールバックです。
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The drawable area excludes padding. Every pixel conversion centers on this rectangle.
		this.mContentRect.set(this.getPaddingLeft(), this.getPaddingTop(),
				this.getWidth() - this.getPaddingRight(), this.getHeight()
						- this.getPaddingBottom());

		this.mHolder = holder;

		// Cache capacity and tile pool size depend on the screen size, so they are recomputed on
		// every size change.
		optimizeMemoryCacheCapacityAndMaximumPoolSize();

		invalidate();
	}

	/**
	 * SurfaceView が破棄されたときのコールバックです。
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Nulling mThread ends the draw loop after its current frame; the join waits for that end,
		// so a surface created again at once gets the only loop.
		Thread thread = this.mThread;
		this.mThread = null;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Dropping the Handlers ties later posts to the next surfaceCreated. The memory cache is
		// then released while no surface is shown.
		this.mAnimateCenterHandler = null;
		this.mScaleAfterHandler = null;
		this.mDoubleTapCheckHandler = null;
		this.mZoomendCheckHandler = null;

		this.mTileCacheManager.removeMemoryCache();
	}

	/**
	 * タッチイベントを処理します。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While rotated, the touch point is moved around the content center through MapUtil.affine
		// with mDegrees. This happens before overlays or gesture detectors see the event, so they
		// work in the same frame as the drawn map.
		if (this.mDegrees != 0) {
			float[] xy = new float[] { event.getX(), event.getY() };

			xy[0] -= this.mContentRect.width() / 2;
			xy[1] -= this.mContentRect.height() / 2;

			MapUtil.affine(this.mDegrees, xy);

			xy[0] += this.mContentRect.width() / 2;
			xy[1] += this.mContentRect.height() / 2;

			event.setLocation(xy[0], xy[1]);
		}

		int pointerCount = event.getPointerCount();

		// Marks that one finger of two was lifted while the other stayed down. ACTION_UP uses the
		// mark to tell a two-finger tap from a one-finger release.
		if (this.mPrevTouchPointerCount == 2 && pointerCount == 1) {
			this.mPrevTouchPointerCountIsTwo = true;
		}

		this.mPrevTouchPointerCount = pointerCount;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			this.mTouching = true;
			this.mTouchStartTime = System.currentTimeMillis();
			this.mTouchDownX = event.getX();
			this.mTouchDownY = event.getY();
			this.mPrevTouchY = event.getY();
			this.mWidthForZoomendListener = this.mCurrentViewport.width();
			break;

		case MotionEvent.ACTION_MOVE:
			if (this.mDoubleTapping) {
				this.mOneFingerZooming = true;
				// One-finger zoom after a double tap. Every 400 pixels dragged down adds one zoom
				// level, so a 40-pixel move adds 0.1; dragging up zooms out.
				float zoom = getZoom() + ((event.getY() - this.mPrevTouchY) / 400);
				setZoom(zoom);

				this.mPrevTouchY = event.getY();
				// Returning here keeps the detectors from also reading the drag as a scroll.
				return true;
			}

			break;

		case MotionEvent.ACTION_UP:
			// A normal release is anything other than a quick two-finger tap. The tap needs two
			// fingers down, the last one lifted less than 500 ms after ACTION_DOWN, and no pinch
			// still marked by mScaling.
			if (!this.mPrevTouchPointerCountIsTwo
					|| System.currentTimeMillis() >= this.mTouchStartTime + 500
					|| this.mScaling) {
				this.mPrevTouchPointerCountIsTwo = false;

				// Only an exact match of down and up coordinates counts as a tap. A move of a
				// single pixel fires moveend.
				boolean isTap = this.mTouchDownX == event.getX()
						&& this.mTouchDownY == event.getY();

				// While a fling is running, moveend is left to computeScroll, which fires it when
				// the scroller finishes.
				if (!isTap && !this.mScrolling) {
					moveend();
				}

				// A double-tap zoom is excluded here because the delayed zoomend in zoom(e,
				// amount) reports it.
				if (this.mWidthForZoomendListener != this.mCurrentViewport
						.width() && !this.mDoubleTapping) {
					zoomend();
				}

				this.mTouching = false;
				this.mDoubleTapping = false;
				this.mOneFingerZooming = false;
			} else {
				// 二本指タップでズームアウト
				zoomstart();
				// Zooms out around the lift point and returns before overlays and detectors see
				// the ACTION_UP.
				zoomOut(event);
				this.mPrevTouchPointerCountIsTwo = false;
				return true;
			}

			break;

		case MotionEvent.ACTION_CANCEL:
			this.mPrevTouchPointerCountIsTwo = false;
			this.mTouching = false;
			this.mDoubleTapping = false;
			this.mOneFingerZooming = false;
		}

		// Overlays get the event first. If one consumes it, no pan, pinch or double tap follows.
		if (this.mOverlayBundle.onTouchEvent(event, this)) {
			return true;
		}

		boolean retVal = this.mScaleGestureDetector.onTouchEvent(event);
		// The gesture detector call is the first operand, so it runs even when the scale detector
		// has already returned true.
		retVal = this.mGestureDetector.onTouchEvent(event) || retVal;

		if (!retVal) {
			if (!super.onTouchEvent(event)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 描画ループです。surfaceDestroyed で mThread が null になると終了します。
	 */
	public void run() {
		// Without a recognized key the thread ends before its first frame.
		if (!this.mUser) {
			return;
		}

		if (this.mHolder == null) {
			return;
		}

		long t1 = 0;
		long t2 = 0;

		while (this.mThread != null) {
			Canvas canvas = null;

			t1 = System.currentTimeMillis();

			try {
				// A null canvas, for example after the surface has gone, ends the loop. The
				// finally block then has nothing to unlock.
				canvas = this.mHolder.lockCanvas();

				if (canvas == null) {
					return;
				}

				// Copying the viewport at the start of the frame means every tile, overlay and
				// pixel conversion in this frame uses one rectangle, even if the UI thread moves
				// mCurrentViewport meanwhile.
				synchronized (this.getHolder()) {
					this.mInLoopViewport.set(this.mCurrentViewport.left,
							this.mCurrentViewport.top,
							this.mCurrentViewport.right,
							this.mCurrentViewport.bottom);

					canvas.save();

					if (this.mDegrees != 0) {
						canvas.rotate(this.mDegrees,
								this.mContentRect.width() / 2,
								this.mContentRect.height() / 2);
					}

					drawOnCanvas(canvas);
					this.mOverlayBundle.draw(canvas, this);

					canvas.restore();
					drawCopyright(canvas);
				}
			} finally {
				if (canvas != null) {
					try {
						this.mHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The loop draws about 60 frames per second while any gesture or animation is active,
			// and 5 per second otherwise. The frame's drawing time is subtracted: a 5 ms frame
			// while touching sleeps 11 ms.
			long sleeptime = this.mTouching || this.mScrolling || this.mScaling
					|| this.mDoubleTapping || this.mAnimateZooming
					|| this.mOneFingerZooming ? 16
					: 200;
			t2 = System.currentTimeMillis();

			if (t2 - t1 < sleeptime) {
				try {
					Thread.sleep(sleeptime - (t2 - t1));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Bitmap を Canvas に描画してキャッシュします。
	 */
	private void drawOnCanvas(Canvas canvas) {
		if (!this.mDoneSetCenter) {
			canvas.drawColor(GRAY_COLOR);
			return;
		}

		// The tile zoom is the view zoom plus (1 - mTileCoe). For example, width 0.25 (zoom 3)
		// with mTileCoe 0.5 gives 3.5, which loads level-3 tiles drawn at 1.41 times their size.
		float zoom = (float) ((Math.log(getScale()) / Math.log(2)) + (1 - this.mTileCoe));

		int zoomForMap = (int) zoom;

		// A level-z grid has 2^z tiles per axis, each 2 / 2^z normalized units wide.
		int scaleForMap = (int) Math.pow(2, zoomForMap);

		// 1タイルの幅
		double oneTileLengthForMap = 2d / scaleForMap;

		// These give the viewport center in map pixels, where the whole map is 256 * 2^z pixels
		// and x is counted from the left edge and y down from the top. For example, with center x
		// 0 and z 1 the result is 256, the middle of a 512-pixel map.
		double minLeftAtMap = ((this.mInLoopViewport.left
				+ (this.mInLoopViewport.width() / 2) + 1) * (BASE_TILE_LENGTH * scaleForMap)) / 2.0;
		double minTopAtMap = -((this.mInLoopViewport.bottom
				- (this.mInLoopViewport.height() / 2) - 1) * (BASE_TILE_LENGTH * scaleForMap)) / 2.0;

		// tileLength is the on-screen size of one tile in pixels. tileRatio converts screen pixels
		// to map pixels: for example, viewport width 0.75 at level 1 gives 341 pixels and a ratio
		// of 0.75.
		double tileLength = BASE_TILE_LENGTH * oneTileLengthForMap
				/ this.mInLoopViewport.width();
		
		double tileRatio = BASE_TILE_LENGTH / tileLength;

		int contentWidth = this.mContentRect.width();
		int contentHeight = this.mContentRect.height();

		// At 0 or 180 degrees the screen rectangle is used as it is. Any other angle needs the
		// larger square described below.
		if (this.mDegrees == 0 || this.mDegrees == 180) {
		} else {
			// 回転時は画面の対角を覆えるように正方形の範囲を描画する
			int margin = BASE_TILE_LENGTH;
			int twoLength = Math.max(contentWidth, contentHeight) + margin;
			contentWidth = twoLength;
			contentHeight = twoLength;
		}

		// Moving from the center by half the drawing area in map pixels gives the top-left corner
		// that is in view. The tile indices below are this corner divided by 256, truncated toward
		// zero.
		minLeftAtMap -= ((contentWidth / 2.0) * tileRatio);
		minTopAtMap -= ((contentHeight / 2.0) * tileRatio);

		int minIndexXAtMap = (int) (minLeftAtMap / BASE_TILE_LENGTH);
		int minIndexYAtMap = (int) (minTopAtMap / BASE_TILE_LENGTH);

		double maxLeftAtMap = minLeftAtMap + (contentWidth * tileRatio);
		double maxTopAtMap = minTopAtMap + (contentHeight * tileRatio);

		int maxIndexXAtMap = (int) (maxLeftAtMap / BASE_TILE_LENGTH);
		int maxIndexYAtMap = (int) (maxTopAtMap / BASE_TILE_LENGTH);

		// 中心のタイルから外側へ交互に処理する
		int middleY = (minIndexYAtMap + maxIndexYAtMap) / 2;
		int offsetY = 0;
		int countY = maxIndexYAtMap - minIndexYAtMap;

		// Rows are visited from the middle outward so the center is requested first. For indices
		// 0..4 the order is 2, 3, 1, 4, 0. Columns below follow the same scheme.
		for (int i = 0; i <= countY; i++) {
			int y = middleY;

			if (i != 0) {
				if (i % 2 == 1) {
					offsetY++;
					y += offsetY;
				} else {
					y -= offsetY;
				}
			}

			// Row y's top edge is 1 - y * tileLength in normalized units, because rows count down
			// from the top of the axis.
			double topY = AXIS_Y_MAX - y * oneTileLengthForMap;
			double bottomY = topY - oneTileLengthForMap;

			int middleX = (minIndexXAtMap + maxIndexXAtMap) / 2;
			int offsetX = 0;
			int countX = maxIndexXAtMap - minIndexXAtMap;

			for (int j = 0; j <= countX; j++) {
				int x = middleX;

				if (j != 0) {
					if (j % 2 == 1) {
						offsetX++;
						x += offsetX;
					} else {
						x -= offsetX;
					}
				}

				double leftX = AXIS_X_MIN + x * oneTileLengthForMap;
				double rightX = leftX + oneTileLengthForMap;

				// Each corner is truncated separately, so neighboring tiles share exact pixel
				// edges.
				int leftTopX = getDrawX(leftX);
				int leftTopY = getDrawY(topY);
				int rightBottomX = getDrawX(rightX);
				int rightBottomY = getDrawY(bottomY);

				this.mDest.left = leftTopX;
				this.mDest.top = leftTopY;
				this.mDest.right = rightBottomX;
				this.mDest.bottom = rightBottomY;

				// The cache key is the grid position plus the integer tile level. Every layer in
				// the loop below reuses it.
				this.mReuseTile.x = x;
				this.mReuseTile.y = y;
				this.mReuseTile.z = zoomForMap;

				// タイルをキャッシュしてレンダリング
				for (int m = 0; m < this.mMapsContainer.getMaps().size(); m++) {
					Map map = this.mMapsContainer.getMaps().get(m);

					// ズーム範囲外のマップは描画しない(zoom はタイルのズームなので地図の範囲そのままと比べる)
					if (zoom < map.getMinZoom() || map.getMaxZoom() < zoom) {
						continue;
					}

					String mapName = map.getName();

					// The memory and disk cache is tried first. Only on a miss is the map asked
					// for a URL or a bitmap.
					this.mReuseBitmap = this.mTileCacheManager.cachedBitmap(
							mReuseTile, mapName);

					if (this.mReuseBitmap == null) {
						// A null URL means the map supplies bitmaps itself. That path, in the else
						// branch below, loads synchronously on this thread.
						String url = map.urlForTile(this.mReuseTile);
						if (url != null) {
							this.mTileTask.execute(url, this.mReuseTile,
									mapName);

							// 読み込み中は上位ズームのキャッシュ済みタイルを拡大して代用する
							int k;
							// Searches upward for the nearest cached ancestor, but never above the
							// map's minimum zoom. The loop continues only past uncached levels.
							for (k = 1; zoomForMap - k >= map.getMinZoom(); k++) {
								int beforeTimes = (int) Math.pow(2, k);
								this.mUpTile.x = this.mReuseTile.x
										/ beforeTimes;
								this.mUpTile.y = this.mReuseTile.y
										/ beforeTimes;
								this.mUpTile.z = this.mReuseTile.z - k;

								Bitmap upBitmap = mTileCacheManager
										.cachedBitmap(mUpTile, mapName);
								if (upBitmap == null) {
									continue;
								}

								// The tile's position inside its ancestor selects the square to
								// enlarge. For example, tile (5,3) with k 1 uses parent (2,1) and
								// crops the 128-pixel square at (128,128), scaled up twice.
								int indexX = this.mReuseTile.x % beforeTimes;
								int indexY = this.mReuseTile.y % beforeTimes;

								int cutLength = BASE_TILE_LENGTH / beforeTimes;
								// Beyond k 8 the crop would be less than one pixel, so the search
								// stops.
								if (cutLength <= 0) {
									break;
								}

								int cutStartX = cutLength * indexX;
								int cutStartY = cutLength * indexY;

								this.mBigTileMatrix.setScale(beforeTimes,
										beforeTimes);

								try {
									// Only a 256-by-256 ancestor is cropped. Any other size leaves
									// the tile unfilled, yet the search still ends with the break
									// below.
									if (upBitmap.getWidth() == BASE_TILE_LENGTH
											&& upBitmap.getHeight() == BASE_TILE_LENGTH) {
										this.mReuseBitmap = Bitmap
												.createBitmap(upBitmap,
														cutStartX, cutStartY,
														cutLength, cutLength,
														this.mBigTileMatrix,
														false);
									}
								} catch (OutOfMemoryError me) {
									cacheClear();
								}

								break;
							}

							// 無ければ下位ズームの4枚のタイルを縮小して代用する
							if (this.mReuseBitmap == null) {
								// The four children at the next level are (2x,2y), (2x+1,2y),
								// (2x,2y+1) and (2x+1,2y+1). Each is shrunk into one quadrant of
								// mSmallTileBitmap.
								this.mSmallTile.x = this.mReuseTile.x * 2;
								this.mSmallTile.y = this.mReuseTile.y * 2;
								this.mSmallTile.z = this.mReuseTile.z + 1;

								Bitmap leftTopBitmap = mTileCacheManager
										.cachedBitmap(mSmallTile, mapName);
								this.mSmallTile.x += 1;
								Bitmap rightTopBitmap = mTileCacheManager
										.cachedBitmap(mSmallTile, mapName);
								this.mSmallTile.x -= 1;
								this.mSmallTile.y += 1;

								Bitmap leftBottomBitmap = mTileCacheManager
										.cachedBitmap(mSmallTile, mapName);
								this.mSmallTile.x += 1;

								Bitmap rightBottomBitmap = mTileCacheManager
										.cachedBitmap(mSmallTile, mapName);

								// The composite is built only if at least one child is cached.
								// Missing quadrants are painted gray so no stale content from an
								// earlier tile shows.
								if (leftTopBitmap != null
										|| rightTopBitmap != null
										|| leftBottomBitmap != null
										|| rightBottomBitmap != null) {
									if (leftTopBitmap != null) {
										this.mSmallTileCanvas.drawBitmap(
												leftTopBitmap, this.mSrc,
												new Rect(0, 0, BASE_TILE_LENGTH / 2, BASE_TILE_LENGTH / 2),
												this.mFilterTruePaint);
									} else {
										this.mSmallTileCanvas.drawBitmap(
												this.mGrayBitmap, this.mSrc,
												new Rect(0, 0, BASE_TILE_LENGTH / 2, BASE_TILE_LENGTH / 2),
												this.mFilterTruePaint);
									}

									if (rightTopBitmap != null) {
										this.mSmallTileCanvas.drawBitmap(
												rightTopBitmap, this.mSrc,
												new Rect(BASE_TILE_LENGTH / 2, 0, BASE_TILE_LENGTH, BASE_TILE_LENGTH / 2),
												this.mFilterTruePaint);
									} else {
										this.mSmallTileCanvas.drawBitmap(
												this.mGrayBitmap, this.mSrc,
												new Rect(BASE_TILE_LENGTH / 2, 0, BASE_TILE_LENGTH, BASE_TILE_LENGTH / 2),
												this.mFilterTruePaint);
									}

									if (leftBottomBitmap != null) {
										this.mSmallTileCanvas.drawBitmap(
												leftBottomBitmap, this.mSrc,
												new Rect(0, BASE_TILE_LENGTH / 2, BASE_TILE_LENGTH / 2, BASE_TILE_LENGTH),
												this.mFilterTruePaint);
									} else {
										this.mSmallTileCanvas.drawBitmap(
												this.mGrayBitmap, this.mSrc,
												new Rect(0, BASE_TILE_LENGTH / 2, BASE_TILE_LENGTH / 2, BASE_TILE_LENGTH),
												this.mFilterTruePaint);
									}

									if (rightBottomBitmap != null) {
										this.mSmallTileCanvas
												.drawBitmap(rightBottomBitmap,
														this.mSrc, new Rect(
																BASE_TILE_LENGTH / 2,
																BASE_TILE_LENGTH / 2,
																BASE_TILE_LENGTH,
																BASE_TILE_LENGTH),
														this.mFilterTruePaint);
									} else {
										this.mSmallTileCanvas.drawBitmap(
												this.mGrayBitmap, this.mSrc,
												new Rect(BASE_TILE_LENGTH / 2, BASE_TILE_LENGTH / 2,
														BASE_TILE_LENGTH, BASE_TILE_LENGTH),
												this.mFilterTruePaint);
									}

									this.mReuseBitmap = this.mSmallTileBitmap;
								}
							}
						} else {
							// The synchronously produced bitmap is cached at once, so the next
							// frame finds it without asking the map again.
							this.mReuseBitmap = map.bitmapForTile(this.mReuseTile);
							this.mTileCacheManager.addBitmap(this.mReuseBitmap,
									this.mReuseTile, mapName);
						}
					}

					// 最下層のマップはタイルが無ければローディング画像かグレーを描画する
					if (m == 0) {
						// The base layer falls back to mLoadingBitmap, and to gray when none was
						// set, so it never leaves a hole. Upper layers draw nothing when their
						// tile is missing.
						if (this.mReuseBitmap == null) {
							this.mReuseBitmap = this.mLoadingBitmap;
						}

						if (this.mReuseBitmap != null) {
							canvas.drawBitmap(this.mReuseBitmap, this.mSrc, this.mDest,
											this.mFilterTruePaint);
						} else {
							canvas.drawBitmap(this.mGrayBitmap, this.mSrc, this.mDest,
											this.mFilterTruePaint);
						}
					// その上のレイヤーはタイルが無ければ描画しない
					} else {
						if (this.mReuseBitmap != null) {
							canvas.drawBitmap(this.mReuseBitmap, this.mSrc, this.mDest,
									this.mFilterTruePaint);
						}
					}
				}
			}
		}
	}

	/**
	 * Advances fling and Zoomer animations during the draw pass. Each step posts another animation
	 * invalidate, which keeps the steps coming until both animations end.
	 */
	public void computeScroll() {
		super.computeScroll();

		boolean needsInvalidate = false;

		if (this.mScroller.computeScrollOffset()) {
			computeScrollSurfaceSize(this.mSurfaceSizeBuffer);
			int currX = this.mScroller.getCurrX();
			int currY = this.mScroller.getCurrY();

			// Turns scroller pixels back into the left and bottom edges, reversing the mapping in
			// fling. For example, on a 512-pixel surface currX 128 gives left -0.5.
			double currXRange = AXIS_X_MIN + (AXIS_X_MAX - AXIS_X_MIN)
					* currX / this.mSurfaceSizeBuffer.x;
			double currYRange = AXIS_Y_MAX - (AXIS_Y_MAX - AXIS_Y_MIN)
					* currY / this.mSurfaceSizeBuffer.y;
			setViewportBottomLeft(currXRange, currYRange);
		}

		if (this.mZoomer.computeZoom()) {
			// A positive Zoomer value narrows the viewport and a negative one widens it, both
			// relative to the width at the start.
			double newWidth = (1d - this.mZoomer.getCurrZoom())
					* this.mScrollerStartViewport.width();
			double newHeight = (1d - this.mZoomer.getCurrZoom())
					* this.mScrollerStartViewport.height();

			// The widest allowed viewport is 2 / 2^minZoom and the narrowest is 2 / 2^maxZoom. For
			// example, zooms 0 and 18 give 2 and about 0.0000076.
			double minScale = Math.pow(2, this.mMapsContainer.getMinZoom());
			double minWidth = (Math.abs(AXIS_X_MIN) + Math.abs(AXIS_X_MAX))
					/ minScale;
			double minHeight = (Math.abs(AXIS_Y_MIN) + Math.abs(AXIS_Y_MAX))
					/ minScale;

			double maxScale = Math.pow(2, this.mMapsContainer.getMaxZoom());
			double maxWidth = (Math.abs(AXIS_X_MIN) + Math.abs(AXIS_X_MAX))
					/ maxScale;
			double maxHeight = (Math.abs(AXIS_Y_MIN) + Math.abs(AXIS_Y_MAX))
					/ maxScale;

			// After clamping, height is set to the same value as width, so a clamped zoom always
			// yields a square viewport.
			if (newWidth > minWidth) {
				newWidth = minWidth;
				newHeight = minHeight;
			}

			if (newWidth < maxWidth) {
				newWidth = maxWidth;
				newHeight = maxHeight;
			}

			// The focal point's fraction of the start viewport is kept. A point 25 percent from
			// the left edge stays 25 percent in, whatever the new width.
			double pointWithinViewportX = (this.mZoomFocalPoint.x - this.mScrollerStartViewport.left)
					/ this.mScrollerStartViewport.width();
			double pointWithinViewportY = (this.mZoomFocalPoint.y - this.mScrollerStartViewport.top)
					/ this.mScrollerStartViewport.height();

			this.mCurrentViewport.set(this.mZoomFocalPoint.x
					- newWidth * pointWithinViewportX, this.mZoomFocalPoint.y
					- newHeight * pointWithinViewportY, this.mZoomFocalPoint.x
					+ newWidth * (1 - pointWithinViewportX),
					this.mZoomFocalPoint.y + newHeight
							* (1 - pointWithinViewportY));
			constrainViewport();
			needsInvalidate = true;
		}

		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(this);
		}

		// mScrolling stays true for the whole fling, and moveend fires once, on the first call
		// after the scroller finishes.
		if (!this.mScroller.isFinished()) {
			this.mScrolling = true;
		} else {
			if (this.mScrolling) {
				moveend();
				this.mScrolling = false;
			}
		}
	}

	public void setConstrainRect(GeoPoint leftBottom, GeoPoint rightTop) {
		// Bounds are rejected when the corners are swapped on either axis. The previous constraint
		// then stays in force.
		if (leftBottom.lat > rightTop.lat || leftBottom.lng > rightTop.lng) {
			return;
		}

		ProjectedPoint leftBottomProjectedPoint = this.mMapsContainer
				.geoToProjectedPoint(leftBottom);
		// Projected coordinates are divided by half the projected size to give normalized units,
		// the inverse of the scaling in getCenterProjectedPoint.
		this.mConstrainRect.left = leftBottomProjectedPoint.x
				/ (this.mMapsContainer.getProjectedRect().size.width / 2d);
		this.mConstrainRect.bottom = leftBottomProjectedPoint.y
				/ (this.mMapsContainer.getProjectedRect().size.height / 2d);

		ProjectedPoint rightTopProjectedPoint = this.mMapsContainer
				.geoToProjectedPoint(rightTop);
		this.mConstrainRect.right = rightTopProjectedPoint.x
				/ (this.mMapsContainer.getProjectedRect().size.width / 2d);
		this.mConstrainRect.top = rightTopProjectedPoint.y
				/ (this.mMapsContainer.getProjectedRect().size.height / 2d);
	}

	public void setLoadingBitmap(Bitmap bitmap) {
		this.mLoadingBitmap = bitmap;
	}

	public void setMap(Map map) {
		// The limits are shifted by (1 - mTileCoe) because drawOnCanvas adds that offset. For
		// example, with mTileCoe 0.5 and a map minimum of 2, the view zoom must be at least 1.5
		// for tiles to be level 2 or more.
		if (getZoom() < map.getMinZoom() - (1 - this.mTileCoe)) {
			setZoom(map.getMinZoom() - (1 - this.mTileCoe));
		}

		if (getZoom() > map.getMaxZoom() - (1 - this.mTileCoe)) {
			setZoom(map.getMaxZoom() - (1 - this.mTileCoe));
		}

		// The source rectangle follows the new map's tile length before that map is drawn.
		this.mSrc = new Rect(0, 0, map.getTileLength(), map.getTileLength());

		this.mMapsContainer.setMap(map);

		// A different map list changes the per-map cache estimate, so the capacity is recomputed.
		optimizeMemoryCacheCapacityAndMaximumPoolSize();
	}

	public void addMap(Map map) {
		this.mMapsContainer.addMap(map);
	}

	/**
	 * 現在の縮尺を取得します。
	 */
	public float getScale() {
		// This reads the draw loop's copy, so after a viewport change it reflects the new value
		// only once a frame has copied it. waitLoop exists for that case.
		return (float) (2 / this.mInLoopViewport.width());
	}

	/**
	 * 現在の拡大率における、1ピクセルあたりのメートル数を取得します。
	 *
	 * @return メートル
	 */
	public double getMetersPerPixel() {
		// At scale 1 the whole projected width spans 256 pixels, and each doubling of scale halves
		// the meters per pixel.
		return this.mMapsContainer.getProjectedRect().size.width
				/ (BASE_TILE_LENGTH * getScale());
	}

	public GeoPoint getCenter() {
		return mMapsContainer
				.projectedPointToGeo(getCenterProjectedPoint());
	}

	public void setCenter(GeoPoint geo) {
		ProjectedPoint projectedPoint = this.mMapsContainer
				.geoToProjectedPoint(geo);
		setCenterProjectedPoint(projectedPoint);
	}

	/**
	 * 現在の拡大率のまま、中心点を引数の点に変更します。
	 *
	 * @param projectedPoint
	 */
	public void setCenterProjectedPoint(ProjectedPoint projectedPoint) {
		// The flag is set before the equality check, so asking for the current center still turns
		// on tile drawing.
		this.mDoneSetCenter = true;

		if (getCenterProjectedPoint().equals(projectedPoint)) {
			return;
		}

		this.mScroller.forceFinished(true);

		// The view keeps its width and height and moves only its center, then the constraint
		// rectangle may shift it again.
		double centerX = projectedPoint.x
				/ (this.mMapsContainer.getProjectedRect().size.width / 2d);
		double left = centerX - this.mCurrentViewport.width() / 2;
		double right = centerX + this.mCurrentViewport.width() / 2;

		double centerY = projectedPoint.y
				/ (this.mMapsContainer.getProjectedRect().size.height / 2d);
		double top = centerY - this.mCurrentViewport.height() / 2;
		double bottom = centerY + this.mCurrentViewport.height() / 2;

		this.mCurrentViewport.set(left, top, right, bottom);
		constrainViewport();

		ViewCompat.postInvalidateOnAnimation(this);

		// moveend waits for the draw loop to copy the new viewport, so listeners see the new
		// center.
		moveend();
	}

	/**
	 * 中心の緯度でのメートル数を、現在の縮尺のピクセル数に換算します。
	 */
	public float metersToEquatorPixels(float meters) {
		double lat = getCenter().lat;
		double latRadians = lat * Math.PI / 180;
		// Dividing by cos(lat) scales meters measured at the center's latitude. At 60 degrees, cos
		// is 0.5, so 100 meters counts as 200 before being converted to pixels.
		return (float) (meters / Math.cos(latRadians) / getMetersPerPixel());
	}

	/**
	 * ダブルタップ後の一本指ズーム中かどうかを返します。
	 * 
	 * @return
	 */
	public boolean oneFingerZooming() {
		return this.mOneFingerZooming;
	}

	/**
	 * 引数の座標にアニメーションしながらセンターを移動するメソッドです。
	 *
	 * @param geo
	 */
	@SuppressLint("HandlerLeak")
	public void animateCenter(GeoPoint geo) {
		// Positions are taken from the viewport that has already been drawn. Waiting first makes
		// the start point match what is on screen.
		waitLoop();

		if (this.mScrolling) {
			return;
		}

		Point srcPoint = geoToPixel(getCenter());
		Point dstPoint = geoToPixel(geo);

		final int distanceX = dstPoint.x - srcPoint.x;
		// Pixel y grows downward while viewport y grows upward, so the y distance is taken the
		// other way round.
		final int distanceY = srcPoint.y - dstPoint.y;

		// Pixels become normalized units at the current scale, fixed for the whole animation even
		// if zoom changes meanwhile.
		final double viewportPointPerPixel = this.mCurrentViewport.width()
				/ BASE_TILE_LENGTH;

		this.mAnimateCenterHandler = new Handler() {
			private int offsetDistanceX = distanceX, offsetDistanceY = distanceY;

			private int sleepTimes;

			public void handleMessage(Message msg) {
				boolean isPlusX = distanceX > 0;
				boolean isPlusY = distanceY > 0;

				// An axis is finished once its remaining distance is zero or has the opposite sign
				// to the total. Zero distance on an axis counts as finished from the start.
				boolean hasOffsetDistanceX = isPlusX ? offsetDistanceX > 0
						: offsetDistanceX < 0;
				boolean hasOffsetDistanceY = isPlusY ? offsetDistanceY > 0
						: offsetDistanceY < 0;

				if (hasOffsetDistanceX || hasOffsetDistanceY) {

					// Each 5 ms message moves 10 percent of the total pixel distance, and the last
					// piece is cut to the remainder. A distance under 10 px, whose piece truncates to
					// 0, is moved at once. Pixels become viewport units through width / 256.
					int pieceX = (int) (distanceX * 0.1);
					int pieceY = (int) (distanceY * 0.1);

					boolean isAmariX = pieceX == 0 || (isPlusX ? pieceX > offsetDistanceX
							: pieceX < offsetDistanceX);
					boolean isAmariY = pieceY == 0 || (isPlusY ? pieceY > offsetDistanceY
							: pieceY < offsetDistanceY);

					// For example, a total of 95 pixels moves 9 pixels per message. After ten
					// messages 5 remain; 9 exceeds 5, so the eleventh moves 5 and the axis ends.
					pieceX = isAmariX ? offsetDistanceX : pieceX;
					pieceY = isAmariY ? offsetDistanceY : pieceY;

					MapView.this.mCurrentViewport.set(
							MapView.this.mCurrentViewport.left
									+ viewportPointPerPixel * pieceX,
							MapView.this.mCurrentViewport.top
									+ viewportPointPerPixel * pieceY,
							MapView.this.mCurrentViewport.left
									+ viewportPointPerPixel * pieceX
									+ MapView.this.mCurrentViewport.width(),
							MapView.this.mCurrentViewport.top
									+ viewportPointPerPixel * pieceY
									+ MapView.this.mCurrentViewport.height());
					constrainViewport();

					ViewCompat.postInvalidateOnAnimation(MapView.this);

					offsetDistanceX -= pieceX;
					offsetDistanceY -= pieceY;

					sendEmptyMessageDelayed(0, 5);
					sleepTimes++;
				} else {
					try {
						// After the last step the handler sleeps 5 ms per step taken, then calls
						// moveend.
						Thread.sleep(sleepTimes * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					moveend();
				}
			}
		};
		// Nothing moves until this first message, sent 5 ms from now.
		this.mAnimateCenterHandler.sendEmptyMessageDelayed(0, 5);
	}

	/**
	 * Zoom is log2 of the scale. For example, width 0.25 gives scale 8 and zoom 3.
	 */
	public float getZoom() {
		// 縮尺は 2^zoom で表される。
		return (float) (Math.log(getScale()) / Math.log(2));
	}

	/**
	 * ズームレベルを設定します。
	 *
	 * @param zoom
	 */
	public void setZoom(float zoom) {
		// The check compares against the drawn zoom, read from the loop copy. When the requested
		// zoom equals it, no listener fires.
		if (zoom == getZoom()) {
			return;
		}

		// Listeners hear zoomstart before any change. A running fling is stopped so it does not
		// move the viewport in the middle of the zoom.
		zoomstart();

		if (this.mScrolling) {
			this.mScroller.forceFinished(true);
		}

		// The zoom is clamped to the container's range before the viewport is resized.
		if (zoom < this.mMapsContainer.getMinZoom()) {
			zoom = this.mMapsContainer.getMinZoom();
		}

		if (zoom > this.mMapsContainer.getMaxZoom()) {
			zoom = this.mMapsContainer.getMaxZoom();
		}

		_setZoom(zoom);

		zoomend();
	}

	public void animateZoom(float zoom) {
		animateZoom(zoom, DEFAULT_ANIMATE_ZOOM_INTERVAL, DEFAULT_ANIMATE_ZOOM_STEPS);
	}

	/**
	 * アニメーションしながらズームします。
	 *
	 * @param zoom
	 */
	public void animateZoom(float zoom, long interval, float steps) {
		if (zoom == getZoom()) {
			return;
		}

		GeoPoint center = getCenter();

		// A center of exactly (0,0) skips the animation and zooms at once.
		if (center.lat == 0 && center.lng == 0) {
			setZoom(zoom);
			return;
		}

		if (!this.mZoomer.finished()) {
			this.mZoomer.forceFinished(true);
		}

		if (this.mScrolling) {
			this.mScroller.forceFinished(true);
		}

		if (zoom < this.mMapsContainer.getMinZoom()) {
			zoom = this.mMapsContainer.getMinZoom();
		}

		if (zoom > this.mMapsContainer.getMaxZoom()) {
			zoom = this.mMapsContainer.getMaxZoom();
		}

		// The Handler keeps itself alive through its own delayed messages, so the new object needs
		// no field.
		new AnimateZoomer(zoom, interval, steps);
	}

	/**
	 * Steps the zoom by a fixed amount per message toward the target. The last step snaps exactly
	 * onto the target, then zoomend fires. For example, going from 3 to 5 with steps 0.05 and a 10
	 * ms interval takes 40 messages, about 400 ms.
	 */
	@SuppressLint("HandlerLeak")
	private class AnimateZoomer extends Handler {
		private long mInterval;

		private float mSteps;

		private float mCurrentZoom;

		private float mFinishZoom;

		public AnimateZoomer(float finishZoom, long interval, float steps) {
			zoomstart();

			this.mInterval = interval;
			this.mSteps = steps;

			MapView.this.mAnimateZooming = true;
			this.mCurrentZoom = MapView.this.getZoom();
			this.mFinishZoom = finishZoom;

			sendEmptyMessageDelayed(0, this.mInterval);
		}

		public void handleMessage(Message msg) {
			if (this.mCurrentZoom < this.mFinishZoom) {
				this.mCurrentZoom = this.mCurrentZoom + this.mSteps;

				if (this.mCurrentZoom >= this.mFinishZoom) {
					// Overshooting is avoided by setting the target itself once a step would reach
					// or pass it.
					MapView.this._setZoom(this.mFinishZoom);
					MapView.this.mAnimateZooming = false;
					zoomend();
					return;
				}

				MapView.this._setZoom(this.mCurrentZoom);
			} else {
				this.mCurrentZoom = this.mCurrentZoom - this.mSteps;

				if (this.mCurrentZoom <= this.mFinishZoom) {
					MapView.this._setZoom(this.mFinishZoom);
					MapView.this.mAnimateZooming = false;
					zoomend();
					return;
				}

				MapView.this._setZoom(this.mCurrentZoom);
			}

			sendEmptyMessageDelayed(0, this.mInterval);
		}
	}

	private void _setZoom(float zoom) {
		// The viewport becomes a square of 2 / 2^zoom per side around the current center. For
		// example, zoom 3 gives 0.25 per side, so any earlier non-square shape is dropped.
		double newScale = Math.pow(2, zoom);

		double newWidth = (Math.abs(AXIS_X_MIN) + Math.abs(AXIS_X_MAX))
				/ newScale;
		double newHeight = (Math.abs(AXIS_Y_MIN) + Math.abs(AXIS_Y_MAX))
				/ newScale;

		double focalPointX = (this.mCurrentViewport.right + this.mCurrentViewport.left) / 2;
		double focalPointY = (this.mCurrentViewport.bottom + this.mCurrentViewport.top) / 2;

		double newLeft = focalPointX - newWidth / 2;
		double newTop = focalPointY - newHeight / 2;
		double newRight = focalPointX + newWidth / 2;
		double newBottom = focalPointY + newHeight / 2;

		this.mCurrentViewport.set(newLeft, newTop, newRight, newBottom);
		constrainViewport();
		ViewCompat.postInvalidateOnAnimation(this);
	}

	public float getMinZoom() {
		return this.mMapsContainer.getMinZoom();
	}

	public float getMaxZoom() {
		return this.mMapsContainer.getMaxZoom();
	}

	public List<Overlay> getOverlays() {
		return this.mOverlayBundle.getOverlays();
	}

	/**
	 * GeoPoint をビュー上のピクセル座標に変換します。
	 *
	 * @param geo
	 */
	public Point geoToPixel(GeoPoint geo) {
		// Pixels are counted from the view's top-left corner, with y growing downward. The result
		// comes from absolute pixels at the current scale, relative to the corner derived from the
		// center.
		ProjectedPoint projectedPoint = this.mMapsContainer
				.geoToProjectedPoint(geo);
		Point absolutePixel = projectedPointToPixel(projectedPoint);

		ProjectedPoint centerProjectedPoint = getCenterProjectedPoint();
		Point centerAbsolutePixel = projectedPointToPixel(centerProjectedPoint);

		Point leftTopAbsolutePixel = new Point(centerAbsolutePixel.x
				- (this.mContentRect.width() / 2), centerAbsolutePixel.y
				+ (this.mContentRect.height() / 2));

		// The y difference is reversed because projected y grows upward.
		return new Point(absolutePixel.x - leftTopAbsolutePixel.x,
				leftTopAbsolutePixel.y - absolutePixel.y);
	}

	public GeoPoint pixelToGeo(Point pixel) {
		ProjectedPoint centerProjectedPoint = getCenterProjectedPoint();
		Point centerPixel = projectedPointToPixel(centerProjectedPoint);

		// Mirrors geoToPixel: offsets from the content center are added to the center's absolute
		// pixel, with the y offset subtracted.
		Point absolutePixel = new Point(centerPixel.x
				+ (pixel.x - (this.mContentRect.width() / 2)), centerPixel.y
				- (pixel.y - (this.mContentRect.height() / 2)));

		ProjectedPoint projectedPoint = pixelToProjectedPoint(absolutePixel);
		return mMapsContainer.projectedPointToGeo(projectedPoint);
	}

	/**
	 * 投影座標を現在の縮尺での絶対ピクセル座標に変換します。
	 *
	 * @return
	 */
	private Point projectedPointToPixel(ProjectedPoint projectedPoint) {
		// Fractions are truncated, so at coarse zoom a round trip through pixelToGeo can move a
		// point by up to one pixel.
		return new Point(
				(int) (projectedPoint.x / getMetersPerPixel()),
				(int) (projectedPoint.y / getMetersPerPixel()));
	}

	private ProjectedPoint pixelToProjectedPoint(Point pixel) {
		return new ProjectedPoint(pixel.x * getMetersPerPixel(),
				pixel.y * getMetersPerPixel());
	}

	private ProjectedPoint getCenterProjectedPoint() {
		// Uses the draw loop's copy, so the center follows the frame on screen rather than a
		// viewport change that has not yet been drawn.
		double viewportCenterX = this.mInLoopViewport.left
				+ (this.mInLoopViewport.width() / 2);
		double viewportCenterY = this.mInLoopViewport.top
				+ (this.mInLoopViewport.height() / 2);

		double axisWidth = AXIS_X_MAX - AXIS_X_MIN;
		double axisHeight = AXIS_Y_MAX - AXIS_Y_MIN;

		return new ProjectedPoint(viewportCenterX
				* this.mMapsContainer.getProjectedRect().size.width
				/ axisWidth, viewportCenterY
				* this.mMapsContainer.getProjectedRect().size.height
				/ axisHeight);
	}

	/**
	 * 左下にマップのコピーライトを描画します。
	 */
	private void drawCopyright(Canvas canvas) {
		// A new Paint is created on every frame, 20 pixels high and black.
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(20);
		textPaint.setColor(Color.BLACK);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

		int margin = 5;
		// The text baseline sits 5 pixels plus the font descent above the bottom of the content
		// area, so descenders stay inside it.
		canvas.drawText(this.mMapsContainer.getCopyright(), margin,
				this.mContentRect.height() - fontMetrics.descent - margin,
				textPaint);
	}

	/**
	 * ビューポートの X座標を描画用の X座標(画面ピクセル)に変換します。
	 *
	 * @param x
	 * @return
	 */
	private int getDrawX(double x) {
		// The viewport's left edge is drawn 128 pixels left of the content center. For example,
		// with width 1080 and viewport -1..1, x 0 maps to 128 + 412 = 540, the center.
		float plus = this.mContentRect.width() / 2f - (BASE_TILE_LENGTH / 2);
		double ret = (BASE_TILE_LENGTH * (x - this.mInLoopViewport.left) / this.mInLoopViewport
				.width()) + plus;
		return (int) ret;
	}

	/**
	 * ビューポートの Y座標を描画用の Y座標(画面ピクセル)に変換します。
	 *
	 * @param y
	 * @return
	 */
	private int getDrawY(double y) {
		float plus = this.mContentRect.height() / 2f - (BASE_TILE_LENGTH / 2);
		// The y axis is flipped: the viewport's top field lands 128 pixels below the content
		// center and bottom lands 128 above it.
		double ret = BASE_TILE_LENGTH - (BASE_TILE_LENGTH
				* (y - this.mInLoopViewport.top) / this.mInLoopViewport
					.height()) + plus;
		return (int) ret;
	}

	/**
	 * 描画ループが現在のビューポートを反映するまで待ちます。
	 */
	private void waitLoop() {
		// While the copy still holds the initial full range the loop may not have drawn yet, and
		// the method returns without waiting. A real full-range viewport also returns at once.
		if (this.mInLoopViewport.left == AXIS_X_MIN
				&& this.mInLoopViewport.top == AXIS_Y_MIN
				&& this.mInLoopViewport.right == AXIS_X_MAX
				&& this.mInLoopViewport.bottom == AXIS_Y_MAX) {
			return;
		}

		try {
			// A stopped draw loop (surface destroyed) copies nothing more, so nothing is waited for.
			while (this.mThread != null
					&& !this.mCurrentViewport.equals(this.mInLoopViewport)) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	private void moveend() {
		waitLoop();

		// Null entries in the list are skipped, not treated as errors.
		Iterator<MoveendListener> ite = this.mMoveendListeners.iterator();

		while (ite.hasNext()) {
			MoveendListener next = ite.next();
			if (next == null) {
				continue;
			}

			next.moveend(this);
		}
	}

	private void zoomstart() {
		// Unlike moveend and zoomend, this does not wait for the draw loop, since listeners are
		// told before anything changes.
		Iterator<ZoomstartListener> ite = this.mZoomstartListeners.iterator();

		while (ite.hasNext()) {
			ZoomstartListener next = ite.next();
			if (next == null) {
				continue;
			}

			next.zoomstart(this);
		}
	}

	private void zoomend() {
		waitLoop();

		Iterator<ZoomendListener> ite = this.mZoomendListeners.iterator();

		while (ite.hasNext()) {
			ZoomendListener next = ite.next();
			if (next == null) {
				continue;
			}

			next.zoomend(this);
		}
	}

	/**
	 * The live list is returned: callers register and remove listeners by changing it directly.
	 */
	public ArrayList<MoveendListener> getMoveendListeners() {
		return this.mMoveendListeners;
	}

	public ArrayList<ZoomstartListener> getZoomstartListeners() {
		return this.mZoomstartListeners;
	}

	public ArrayList<ZoomendListener> getZoomendListeners() {
		return this.mZoomendListeners;
	}

	public float getTileCoe() {
		// The result is never below 0.0001, matching the floor used everywhere else.
		if (mTileCoe <= 0.0001f) {
			return 0.0001f;
		} else {
			return mTileCoe;
		}
	}
	
	public void setTileCoe(float tileCoe) {
		// The value is clamped to (0, 1.8]. Values above 1 give a tile zoom below the view zoom:
		// 1.8 loads level 2 tiles at view zoom 2.8.
		if (tileCoe <= 0) {
			tileCoe = 0.0001f;
		}

		if (tileCoe > 1.8f) {
			tileCoe = 1.8f;
		}

		this.mTileCoe = tileCoe;
		this.mMapsContainer.setTileCoe(tileCoe);

		optimizeMemoryCacheCapacityAndMaximumPoolSize();
	}

	public float getDegrees() {
		return this.mDegrees;
	}

	public void setDegrees(float degrees) {
		// Rotation is accepted only when the key passed to the constructor is in BELRALOR_KEYS.
		if (!this.mFreeUser) {
			this.mDegrees = degrees;
		}
	}

	public int getMemoryCacheCapacity() {
		return this.mTileCacheManager.getMemoryCacheCapacity();
	}

	/**
	 * メモリキャッシュの容量を固定します。以後、容量は自動では調整されません。
	 *
	 * @param capacity
	 */
	public void setMemoryCacheCapacity(int capacity) {
		_setMemoryCacheCapacity(capacity);
		// What is stored is the clamped value. If that is 0 (no tiles needed yet and a request of
		// 0 or less), automatic sizing stays on.
		this.mFixMemoryCacheCapacity = getMemoryCacheCapacity();
	}

	private void _setMemoryCacheCapacity(int capacity) {
		// The cache never holds fewer tiles than one screen needs and never more than 500.
		if (capacity < this.mNeedsTileCount) {
			capacity = this.mNeedsTileCount;
		}

		if (capacity > 500) {
			capacity = 500;
		}

		this.mTileCacheManager.setMemoryCacheCapacity(capacity);
	}

	public int getDiskCacheCapacity() {
		return this.mTileCacheManager.getDiskCacheCapacity();
	}

	public void setDiskCacheCapacity(int capacity) {
		// Disk capacity is clamped to 0..1000.
		if (capacity < 0) {
			capacity = 0;
		}

		if (capacity > 1000) {
			capacity = 1000;
		}

		this.mTileCacheManager.setDiskCacheCapacity(capacity);
	}

	public void cacheClear() {
		this.mTileCacheManager.removeAll();
	}

	private void optimizeMemoryCacheCapacityAndMaximumPoolSize() {
		// 容量が固定されていなければ、画面を覆うのに必要なタイル数から決める
		if (mFixMemoryCacheCapacity == 0) {
			// Covers the square that drawOnCanvas uses when rotated: the larger side plus one
			// tile. For example, 1080x1920 gives 2176 on each side.
			int contentWidth = Math.max(this.mContentRect.width(), this.mContentRect.height()) + BASE_TILE_LENGTH;
			int contentHeight = contentWidth;

			int minTileLength = BASE_TILE_LENGTH;

			// A smaller coefficient means finer tiles drawn smaller, so more are needed. The tile
			// size is 256 at 1 or more, 180 from 0.5, and 128 below 0.5.
			if (this.mTileCoe < 1 && this.mTileCoe >= 0.5) {
				minTileLength = 180;
			} else if (this.mTileCoe < 0.5 && this.mTileCoe >= 0) {
				minTileLength = BASE_TILE_LENGTH / 2;
			}

			int needsTileCountX = contentWidth / minTileLength + 1;
			int needsTileCountY = contentHeight / minTileLength + 1;

			int margin = 1;
			// With 2176 and 128-pixel tiles, 18 are needed per axis, and with one map the capacity
			// is 19 * 19 = 361. Each extra map multiplies this, since every layer caches its own
			// tiles.
			int memoryCacheCapacity = (needsTileCountX + margin)
					* (needsTileCountY + margin)
					* this.mMapsContainer.getMaps().size();

			_setMemoryCacheCapacity(memoryCacheCapacity);

			// The count is updated after the capacity call, so that call clamps against the
			// previous count.
			this.mNeedsTileCount = needsTileCountX * needsTileCountY;
			this.mTileTask.setMaximumPoolSize(this.mNeedsTileCount);
		}
	}
	
	private void fling(int velocityX, int velocityY) {
		// The fling starts from the viewport's left edge and its bottom field, in scroller pixels,
		// the inverse of the mapping in computeScroll. Velocities are halved before reaching
		// OverScroller.
		computeScrollSurfaceSize(mSurfaceSizeBuffer);
		mScrollerStartViewport.set(mCurrentViewport);
		int startX = (int) (mSurfaceSizeBuffer.x * (mScrollerStartViewport.left - AXIS_X_MIN) / 2);
		int startY = (int) (mSurfaceSizeBuffer.y * (1 - mScrollerStartViewport.bottom) / 2);
		mScroller.forceFinished(true);
		// Movement is confined to the surface minus one screen. Overscroll is allowed up to half
		// the content size on each axis.
		mScroller.fling(startX, startY, velocityX / 2,
				velocityY / 2, 0, mSurfaceSizeBuffer.x
						- mContentRect.width(), 0, mSurfaceSizeBuffer.y
						- mContentRect.height(), mContentRect.width() / 2,
				mContentRect.height() / 2);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	public static double roundToSignificantFigures(double num, int n) {
		if (num == 0) {
			return 0;
		}

		// Rounds to n significant digits. For example, with 1234.5 and 2: ceil(log10) is 4, power
		// -2, round(12.345) is 12, and the result is 1200.
		double d = Math.ceil(Math.log10(num < 0 ? -num : num));
		int power = n - (int) d;

		double magnitude = Math.pow(10, power);
		long shifted = Math.round(num * magnitude);
		return shifted / magnitude;
	}

	public void test() {
	}

	public int getNeedsTileCount() {
		return this.mNeedsTileCount;
	}

	// ScaleGestureDetector.OnScaleGestureListener has onScaleBegin and onScaleEnd method.
	private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		private float prevSpan;

		// Records the finger span at the start. onScaleEnd compares against it to tell a real
		// pinch from a two-finger tap.
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
			zoomstart();
			MapView.this.mScaling = true;
			this.prevSpan = scaleGestureDetector.getCurrentSpan();

			return true;
		}

		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			// A factor above 1 narrows the viewport: 1.1 gives 0.9 of the width. A factor above 2
			// would give a negative length, so that event is ignored.
			double newLength = (2 - scaleGestureDetector.getScaleFactor())
					* MapView.this.mCurrentViewport.width();
			if (newLength < 0) {
				return true;
			}

			double scale = 2d / newLength;
			double minScale = Math.pow(2, MapView.this.mMapsContainer.getMinZoom());
			double maxScale = Math.pow(2, MapView.this.mMapsContainer.getMaxZoom());

			// The new length is clamped to the widths allowed by the container's zoom range.
			if (scale < minScale) {
				newLength = (Math.abs(AXIS_X_MIN) + Math.abs(AXIS_X_MAX))
						/ minScale;
			}

			if (scale > maxScale) {
				newLength = (Math.abs(AXIS_X_MIN) + Math.abs(AXIS_X_MAX))
						/ maxScale;
			}

			float focusX = scaleGestureDetector.getFocusX();
			float focusY = scaleGestureDetector.getFocusY();

			// The focus offset from the content center is taken in viewport widths. Shifting left
			// by (width - newLength) * (offset + 0.5) keeps the map point under the fingers in
			// place.
			double pixelPlusX = (focusX - MapView.this.mContentRect.width() / 2)
					/ BASE_TILE_LENGTH;
			double viewportPlusX = (MapView.this.mCurrentViewport.width() - newLength)
					* pixelPlusX;
			double leftPlus = viewportPlusX
					+ (MapView.this.mCurrentViewport.width() - newLength) / 2;

			double pixelPlusY = (focusY - MapView.this.mContentRect.height() / 2)
					/ BASE_TILE_LENGTH;
			double viewportPlusY = (MapView.this.mCurrentViewport.height() - newLength)
					* pixelPlusY;
			// The y shift has the opposite sign because screen y grows downward while viewport y
			// grows upward.
			double topPlus = -viewportPlusY
					+ (MapView.this.mCurrentViewport.height() - newLength) / 2;

			// Right and bottom both use newLength, so the viewport becomes square after a pinch. The
			// four sides are set at once, so the draw loop never copies a zero right and bottom.
			double left = MapView.this.mCurrentViewport.left + leftPlus;
			double top = MapView.this.mCurrentViewport.top + topPlus;
			MapView.this.mCurrentViewport.set(left, top, left + newLength,
					top + newLength);
			constrainViewport();

			return true;
		}

		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
			// If the span barely changed (under 10 pixels), mScaling clears at once, so ACTION_UP
			// can still count as a two-finger tap. A real pinch keeps it set for 100 ms so the
			// release is not read as one.
			boolean same = Math.abs(this.prevSpan
					- scaleGestureDetector.getCurrentSpan()) < 10f;

			if (same) {
				MapView.this.mScaling = false;
			} else {
				MapView.this.mScaleAfterHandler.postDelayed(new Runnable() {
					public void run() {
						MapView.this.mScaling = false;
					}
				}, 100);
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		private boolean isFirstTouch;

		public boolean onDown(MotionEvent e) {
			// Each new touch stops any fling and snapshots the viewport. The first scroll callback
			// of the gesture is then dropped.
			this.isFirstTouch = true;
			MapView.this.mScrollerStartViewport.set(MapView.this.mCurrentViewport);
			MapView.this.mScroller.forceFinished(true);
			ViewCompat.postInvalidateOnAnimation(MapView.this);
			return true;
		}

		public boolean onDoubleTap(final MotionEvent e) {
			// The zoom-in is delayed 100 ms. If the finger is still down then, ACTION_MOVE
			// performs one-finger zoom instead.
			zoomstart();
			MapView.this.mDoubleTapping = true;
			MapView.this.mDoubleTapCheckHandler.postDelayed(new Runnable() {
				public void run() {
					if (!MapView.this.mTouching) {
						zoomIn(e);
					}
				}
			}, 100);
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// The first scroll event after each ACTION_DOWN is dropped.
			if (this.isFirstTouch) {
				this.isFirstTouch = false;
				return true;
			}
			if (MapView.this.mAnimateZooming) {
				return true;
			}

			// Pixel distances become normalized units through width / 256. Y is negated because
			// screen y grows downward.
			double viewportOffsetX = distanceX
					* MapView.this.mCurrentViewport.width()
					/ BASE_TILE_LENGTH;
			double viewportOffsetY = -distanceY
					* MapView.this.mCurrentViewport.height()
					/ BASE_TILE_LENGTH;
			setViewportBottomLeft(MapView.this.mCurrentViewport.left
					+ viewportOffsetX, MapView.this.mCurrentViewport.bottom
					+ viewportOffsetY);
			computeScrollSurfaceSize(MapView.this.mSurfaceSizeBuffer);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings and scrolls are ignored during button or animated zooms so they do not fight
			// the zoom.
			if (MapView.this.mAnimateZooming) {
				return true;
			}

			// The velocities are negated because the scroller position moves opposite to the
			// finger.
			fling((int) -velocityX, (int) -velocityY);

			return true;
		}
	};

	private void computeScrollSurfaceSize(Point out) {
		// For example, width 2 gives 512 scroller pixels and width 0.5 gives 2048.
		out.set((int) (2 * 512 / this.mCurrentViewport.width()),
				(int) (2 * 512 / this.mCurrentViewport.height()));
	}

	private void setViewportBottomLeft(double x, double y) {
		/** 
		 * Constrain within the scrollable range. The scrollable range is the current
		 * viewport width and height away from the end of the axes.
		 */
		double curWidth = this.mCurrentViewport.width();
		double curHeight = this.mCurrentViewport.height();
		// x becomes the left edge and y the bottom field, each kept so the viewport stays inside
		// -1..1. For example, with width 0.5, x stays between -1 and 0.5.
		x = Math.max(AXIS_X_MIN, Math.min(x, AXIS_X_MAX - curWidth));
		y = Math.max(AXIS_Y_MIN + curHeight, Math.min(y, AXIS_Y_MAX));

		this.mCurrentViewport.set(x, y - curHeight, x + curWidth, y);
		constrainViewport();
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private void constrainViewport() {
		// The viewport's center, not its edges, is held inside the constraint rectangle, by
		// shifting it without changing its size.
		if (this.mConstrainRect.left != AXIS_X_MIN) {
			double width = this.mCurrentViewport.width();
			double height = this.mCurrentViewport.height();

			if (this.mCurrentViewport.left + width / 2 < this.mConstrainRect.left) {
				this.mCurrentViewport.left = this.mConstrainRect.left - width
						/ 2;
				this.mCurrentViewport.right = this.mCurrentViewport.left + width;
			}

			if (this.mCurrentViewport.top + height / 2 > this.mConstrainRect.top) {
				this.mCurrentViewport.top = this.mConstrainRect.top - height / 2;
				this.mCurrentViewport.bottom = this.mCurrentViewport.top
						+ height;
			}

			if (this.mCurrentViewport.right - width / 2 > this.mConstrainRect.right) {
				this.mCurrentViewport.right = this.mConstrainRect.right + width
						/ 2;
				this.mCurrentViewport.left = this.mCurrentViewport.right - width;
			}

			if (this.mCurrentViewport.bottom - height / 2 < this.mConstrainRect.bottom) {
				this.mCurrentViewport.bottom = this.mConstrainRect.bottom
						+ height / 2;
				this.mCurrentViewport.top = this.mCurrentViewport.bottom - height;
			}
		}

		// The final clamps keep every edge inside -1..1. nextUp keeps right above left and bottom
		// above top, so width and height never reach zero.
		this.mCurrentViewport.left = Math.max(AXIS_X_MIN,
				this.mCurrentViewport.left);
		this.mCurrentViewport.top = Math.max(AXIS_Y_MIN,
				this.mCurrentViewport.top);
		this.mCurrentViewport.bottom = Math.max(
				Math.nextUp(this.mCurrentViewport.top),
				Math.min(AXIS_Y_MAX, this.mCurrentViewport.bottom));
		this.mCurrentViewport.right = Math.max(
				Math.nextUp(this.mCurrentViewport.left),
				Math.min(AXIS_X_MAX, this.mCurrentViewport.right));
	}

	private void zoom(MotionEvent e, float amount) {
		// The focal point is the map point under the touch, found from its offset to the content
		// center at width / 256 units per pixel.
		double viewportPointPerPixel = this.mCurrentViewport.width()
				/ BASE_TILE_LENGTH;
		this.mScrollerStartViewport.set(this.mCurrentViewport);

		this.mZoomer.forceFinished(true);
		this.mZoomer.startZoom(amount);
		this.mZoomFocalPoint.set(
				(this.mCurrentViewport.right + this.mCurrentViewport.left)
						/ 2
						+ (e.getX() - MapView.this.mContentRect.width() / 2)
						* viewportPointPerPixel,
				(this.mCurrentViewport.bottom + this.mCurrentViewport.top) / 2
						- (e.getY() - MapView.this.mContentRect.height() / 2)
						* viewportPointPerPixel);
		ViewCompat.postInvalidateOnAnimation(this);

		// After the Zoomer's duration, moveend and zoomend report the final position.
		this.mZoomendCheckHandler.postDelayed(new Runnable() {
			public void run() {
				moveend();
				zoomend();
			}
		}, mZoomer.getAnimationDurationMillis());
	}

	private void zoomIn(MotionEvent e) {
		zoom(e, ZOOM_AMOUNT);
	}

	private void zoomOut(MotionEvent e) {
		zoom(e, -ZOOM_AMOUNT);
	}

	public void zoomIn() {
		if (this.mScrolling) {
			this.mScroller.forceFinished(true);
		}

		zoomstart();
		// mAnimateZooming blocks scroll and fling and keeps the fast frame rate until the delayed
		// runnable clears it.
		mAnimateZooming = true;
		this.mScrollerStartViewport.set(this.mCurrentViewport);
		this.mZoomer.forceFinished(true);
		this.mZoomer.startZoom(ZOOM_AMOUNT);
		// Button zooms center on the viewport's middle, so the center does not move.
		this.mZoomFocalPoint.set(
				(this.mCurrentViewport.right + this.mCurrentViewport.left) / 2,
				(this.mCurrentViewport.bottom + this.mCurrentViewport.top) / 2);
		ViewCompat.postInvalidateOnAnimation(this);

		this.mZoomendCheckHandler.postDelayed(new Runnable() {
			public void run() {
				mAnimateZooming = false;
				zoomend();
			}
		}, mZoomer.getAnimationDurationMillis());
	}

	public void zoomOut() {
		if (this.mScrolling) {
			this.mScroller.forceFinished(true);
		}

		zoomstart();
		// Same sequence as zoomIn() with a negative amount, widening the viewport around its
		// center.
		mAnimateZooming = true;
		this.mScrollerStartViewport.set(this.mCurrentViewport);
		this.mZoomer.forceFinished(true);
		this.mZoomer.startZoom(-ZOOM_AMOUNT);
		this.mZoomFocalPoint.set(
				(this.mCurrentViewport.right + this.mCurrentViewport.left) / 2,
				(this.mCurrentViewport.bottom + this.mCurrentViewport.top) / 2);
		ViewCompat.postInvalidateOnAnimation(this);

		this.mZoomendCheckHandler.postDelayed(new Runnable() {
			public void run() {
				mAnimateZooming = false;
				zoomend();
			}
		}, mZoomer.getAnimationDurationMillis());
	}
}
