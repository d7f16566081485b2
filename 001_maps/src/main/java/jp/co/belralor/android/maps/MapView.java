/*
 * Hosts a tiled map in an Android ViewGroup: it keeps one tile list per layer, lays the tiles out
 * in a grid around the map centre, draws them between two overlay bundles, and turns touch
 * gestures into scrolling with optional momentum. Construction runs init, which builds the base
 * bitmap layer, the controller, the projection, the gesture detector and a cache manager.
 * onSizeChanged then sizes the grid and calls createTiles. Later centre or zoom changes go through
 * redrawTiles, which reuses the same tile objects in the row-major order createTiles used. Layer 0
 * holds bitmap tiles that rotate with the view, while every other layer is drawn upright and
 * scrolled in step.
 */
package jp.co.belralor.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.belralor.android.maps.conf.Constants;
import jp.co.belralor.android.maps.ext.open.Chuuki;
import jp.co.belralor.android.maps.ext.open.ChuukiTile;

/**
 * マップを表示するViewです。<br>
 * 当Viewは{@link Map}を持ち、マップ画像の描画、オーバーレイの描画、及び、利用者からの命令を受け付けます。<br>
 * マップを利用するには、まずはこのViewを呼び出し元のActivityなどが持つviewへ
 * {@link ViewGroup#addView(android.view.View)}などを用い設定する必要があります。<br>
 * 利用者は当Viewに直接又は{@link MapController}を介して命令を送ります。<br>
 * このViewは、利用者からの命令を受け付け、{@link Map}や各種の{@link Tile}へ命令を伝播します。
 */
public class MapView extends ViewGroup {
    /**
     * Key handed to the authentication hook in doAuth; taken from the Map in one constructor and
     * from the caller in the other, in both cases before init runs.
     */
    protected String key;

    /** マップ */
    private Map map;

    /** マップの制御コントローラ */
    private MapController controller;

    /** GeoPoint・ピクセル座標変換 */
    private Projection converter;

    /** Tileの種類を表すレイヤー */
    private ArrayList<Tile> layers = new ArrayList<Tile>();

    /** レイヤーごとのTile */
    private ArrayList<ArrayList<Tile>> tilesTiles = new ArrayList<ArrayList<Tile>>();

    /**
     * Replaced on every size change; onlyBitmapTile reads its pool size before notifying
     * completion listeners.
     */
    TileTask tileTask;

    /** タイルの上に描画するオーバーレイバンドル */
    private OverlayBundle overlayBundle;

    /** タイルより先に描画するオーバーレイバンドル */
    private OverlayBundle operatorOverlayBundle;

    /** コピーライト・オーバーレイ */
    private Overlay copyrightOverlay;

    /** ジェスチャー処理・クラス */
    private GestureDetector gestureDetector;

    // ------------------------公開イベントリスナー群--------------------------------

    /** マップ再開リスナー */
    private ArrayList<OnResumeListener> onResumeListeners = new ArrayList<OnResumeListener>();

    /** フリック時の処理をするリスナー */
    private final ArrayList<OnFlingListener> onFlingListeners = new ArrayList<OnFlingListener>();

    /** ズーム時の処理をするリスナー */
    private ArrayList<OnChangeZoomListener> onChangeZoomListeners = new ArrayList<OnChangeZoomListener>();

    /** 画面サイズ変更時の処理をするリスナー */
    private ArrayList<OnSizeChangedListener> onSizeChangedListeners = new ArrayList<OnSizeChangedListener>();

    /** マップ描画完了時リスナー */
    private ArrayList<OnCompleteListener> onCompleteListeners = new ArrayList<OnCompleteListener>();

    /** マップ取得中の表示 */
    private Bitmap loadingImage;

    /** 回転した角度 */
    private float degrees;

    /** テキストを描画するフォント */
    private Typeface typeface;

    /**
     * Chosen in init: external storage when it is mounted, otherwise local storage; getCache,
     * doCache and clearCache all go through it.
     */
    private CacheManager cacheManager;

    /** @see #makeLoadingText() */
    private Paint loadingPaint;

    /** @see #makeLoadingText() */
    private Paint loadingTextPaint;

    /** スクロール開始直後か否か */
    private boolean isFirst = true;

    /** 直近2回のX方向スクロール量 */
    private float[] latestTouchedDx = new float[]{0.0f, 0.0f};

    /** 直近2回のY方向スクロール量 */
    private float[] latestTouchedDy = new float[]{0.0f, 0.0f};

    /** 慣性スクロール実行中か否か */
    private boolean doingMomentumScrolling;

    /** 認証済みか否か */
    private boolean auth = true;

    /** ウィンドウが隠れているか否か */
    private boolean hidden;

    /** ビューの幅 */
    private int viewWidth;

    /** ビューの高さ */
    private int viewHeight;

    /** マップをタイル単位に区切った際の横のタイル数 */
    private int xCount;

    /** マップをタイル単位に区切った際の縦のタイル数 */
    private int yCount;

    /** 境界左、ビューより外側のタイル最左端 */
    private int borderLeft;

    /** 境界右 */
    private int borderRight;

    /** 境界上 */
    private int borderTop;

    /** 境界下 */
    private int borderBottom;

    /**
     * Drawn centred in a tile by drawLoading whenever no loading image has been set.
     */
    private static final String LOADING_TEXT = "Loading";

    /** ビューサイズに対するマージンの割合 */
    private static final double MARGIN_PER = 0.3d;

    /** 待ち時間 */
    private static final int LOOP_INTERVAL = 10;

    /** 慣性スクロールを開始する最小移動量 */
    private static final int MOMENT_MIN = 3;

    /** 減速度 */
    private static final int MOMENT_STEP = 2;

    /** 慣性時のブレーキングパラメータ */
    private static final float BREAKS = 0.7f;

    /** 慣性スクロール用ハンドラ */
    private Handler kanseiScrollHandle = new Handler();

    /** アニメーションスクロール用ハンドラ */
    private Handler animateHandler = new Handler();

    /**
     * コンストラクタ。<br>
     * ActivityのonCreate()などで、初期化のために呼び出す必要があります。<br>
     * この後に必ず{@link ViewGroup#addView(android.view.View)}などを用い、
     * 表示をしてください。
     *
     * @param context このViewを内包するActivityなど
     * @param map マップの種類を表す{@link Map Mapオブジェクト}
     */
    public MapView(Context context, Map map) {
        super(context);
        // The map must be linked and set up before init, because init calls
        // calculateViewRectangle, which reads the tile size from the map.
        this.map = map;
        map.setMapView(this);
        map.setup();
        // Key is read from the map before init so that doAuth sees it.
        key = map.getKey();
        init(context);
    }

    /**
     * コンストラクタ。<br>
     * ActivityのonCreate()などで、初期化のために呼び出す必要があります。<br>
     * この後に必ず{@link ViewGroup#addView(android.view.View)}などを用い、
     * 表示をしてください。
     *
     * @param context このViewを内包するActivityなど
     * @param key 認証に用いるキーです。
     */
    public MapView(Context context, String key) {
        super(context);
        // makeMap assigns the map field itself, so map is non-null from here on.
        makeMap();
        map.setMapView(this);
        map.setup();
        // Key must be stored before init, because init runs doAuth with it.
        this.key = key;
        init(context);
    }

    /**
     * Children are not positioned; everything this view shows is painted in draw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Grid size and borders are recomputed first, so the size listeners and createTiles all
        // see the new width, height and tile counts.
        calculateViewRectangle(w, h);
        tileTask = new TileTask(this);
        for (Iterator<OnSizeChangedListener> ite = onSizeChangedListeners
                .iterator();ite.hasNext();) {
            OnSizeChangedListener next = ite.next();
            next.changed(w, h);
        }
        // Rebuilds every layer's tile list from scratch, discarding the tiles made for the
        // previous size.
        createTiles();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The map resumes when its window is shown again after having been hidden.
        if (visibility == VISIBLE && hidden) {
            onResume();
        }
        // Recorded after the resume check, so the check compares against the previous visibility.
        hidden = visibility != VISIBLE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Top overlays see the key first, then the pre-tile overlays; the first to return true
        // ends handling.
        if (overlayBundle.onKeyDown(keyCode, event, this)) {
            return true;
        }
        if (operatorOverlayBundle.onKeyDown(keyCode, event, this)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void draw(Canvas canvas) {
        operatorOverlayBundle.draw(canvas, this, 0L);
        // BitmapTileをRotate
        canvas.save();
        // Rotation pivots on the view centre; save and restore confine it to layer 0, so later
        // layers and overlays are drawn upright.
        canvas.rotate(degrees, getViewWidth() / 2, getViewHeight() / 2);
        // Requires tilesTiles to have been filled by createTiles.
        for (Tile tile : tilesTiles.get(0)) {
            tile.draw(canvas);
        }
        canvas.restore();
        // BitmapTile以外のレイヤーは回転させない
        int size = layers.size();
        if (size > 1) {
            for (int i = 1; i < size; i++) {
                for (Tile tile : tilesTiles.get(i)) {
                    tile.draw(canvas);
                }
            }
        }
        // コピーライト
        copyrightOverlay.draw(canvas, this, false);
        overlayBundle.draw(canvas, this, 0L);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The draw override does not call super, so map content is painted here before the
        // children are dispatched.
        draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (overlayBundle.onKeyUp(keyCode, event, this)) {
            return true;
        }
        if (operatorOverlayBundle.onKeyUp(keyCode, event, this)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event goes through MapUtil.rotateFromCenter with the current angle and view size
        // before any overlay or gesture handler receives it.
        MapUtil.rotateFromCenter(degrees, event, getViewWidth(), getViewHeight());
        postInvalidate();
        // A non-clickable view still reports the event as consumed but does nothing more with it.
        if (!isClickable())
            return true;

        if (overlayBundle.onTouchEvent(event, this)) {
            return true;
        }
        if (operatorOverlayBundle.onTouchEvent(event, this)) {
            return true;
        }
        // The detector's own result is ignored; every event reaching this point is reported as
        // handled.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * {@link Tile}インタフェースのスクロールを行うメソッドを呼出します。
     *
     * @param x X軸スクロール数
     * @param y Y軸スクロール数
     */
    public void scrollBy(final int x, final int y) {
        // A zero move returns without invalidating. Otherwise every layer's tiles and the map
        // itself are shifted by the same amount, so the tile positions and the map centre stay in
        // step.
        if (x == 0 && y == 0)
            return;
        for (Tile tile : tilesTiles.get(0)) {
            tile.scrollBy(x, y);
        }
        // BitmapTile以外のレイヤー
        int size = layers.size();
        if (size > 1) {
            for (int i = 1; i < size; i++) {
                for (Tile tile : tilesTiles.get(i)) {
                    tile.scrollBy(x, y);
                }
            }
        }
        map.scrollBy(x, y);
        postInvalidate();
    }

    /**
     * 表示範囲の緯度の幅を返します。
     * @return 表示範囲の緯度の幅
     */
    public int getLatitudeSpan(){
        Map m = getMap();
        Point centerPoint = m.geoToPixel(getCenter());
        // Two pixels half the view height above and below the centre are rotated back by the view
        // angle about the centre and converted to geo points. The result is the difference of
        // their latitudes; for a view 800 high the points sit at centre y plus and minus 400.
        int half = getViewHeight() / 2;
        Point topPoint = new Point(centerPoint.x, centerPoint.y + half);
        Point bottomPoint = new Point(centerPoint.x, centerPoint.y - half);
        MapUtil.affine(-getDegrees(), centerPoint, topPoint);
        MapUtil.affine(-getDegrees(), centerPoint, bottomPoint);
        GeoPoint topGeoPoint = m.pixelToGeo(topPoint);
        GeoPoint bottomGeoPoint = m.pixelToGeo(bottomPoint);
        return topGeoPoint.getLatitudeE6() - bottomGeoPoint.getLatitudeE6();
    }

    /**
     * 表示範囲の経度の幅を返します。
     * @return 表示範囲の経度の幅
     */
    public int getLongitudeSpan(){
        Map m = getMap();
        Point centerPoint = m.geoToPixel(getCenter());
        // Same method as getLatitudeSpan, using points half the view width to the right and left
        // of the centre and subtracting longitudes.
        int half = getViewWidth() / 2;
        Point rightPoint = new Point(centerPoint.x + half, centerPoint.y);
        Point leftPoint = new Point(centerPoint.x - half, centerPoint.y);
        MapUtil.affine(-getDegrees(), centerPoint, rightPoint);
        MapUtil.affine(-getDegrees(), centerPoint, leftPoint);
        GeoPoint rightGeoPoint = m.pixelToGeo(rightPoint);
        GeoPoint leftGeoPoint = m.pixelToGeo(leftPoint);
        return rightGeoPoint.getLongitudeE6() - leftGeoPoint.getLongitudeE6();
    }

    /**
     * 地図の回転角度を、度数を単位として設定します。
     * @param degrees 回転角度
     */
    public void rotate(float degrees){
        // Only stores the angle; nothing is invalidated here, so the change shows on the next
        // redraw.
        this.degrees = degrees;
    }

    /**
     * 度数を単位とした現在の回転量を返します。
     * @return 度数
     */
    public float getDegrees(){
        return degrees;
    }

    /**
     * マップ再開イベント処理リスナー
     * @return マップ再開イベント処理リスナー
     */
    public ArrayList<OnResumeListener> getOnResumeListeners() {
        // The live list is returned; changes to it change which listeners onResume calls.
        return onResumeListeners;
    }

    /**
     * フリック時の処理をするリスナーを返します。
     * @return フリック時の処理をするリスナー
     */
    public ArrayList<OnFlingListener> getOnFlingListeners() {
        // The same list the fling gesture handler iterates on every fling.
        return onFlingListeners;
    }

    /**
     * ズーム時の処理をするリスナーを返します。
     * @return ズーム時の処理をするリスナー
     */
    public ArrayList<OnChangeZoomListener> getOnChangeZoomListeners() {
        return onChangeZoomListeners;
    }

    /**
     * 画面サイズ変更時の処理をするリスナーを返します。
     * @return 画面サイズ変更時の処理をするリスナー
     */
    public ArrayList<OnSizeChangedListener> getOnSizeChangedListeners() {
        return onSizeChangedListeners;
    }

    /**
     * マップ描画完了時リスナーを返します。
     * @return マップ描画完了時リスナー
     */
    public ArrayList<OnCompleteListener> getOnCompleteListeners() {
        return onCompleteListeners;
    }

    /**
     * マップの最大ズームレベルを返します。
     * @return マップの最大ズームレベル
     */
    public int getMaxZoomLevel() {
        return map.getMaxZoomLevel();
    }

    /**
     * マップのズームレベルを返します。
     * @return マップのズームレベル
     */
    public int getZoomLevel() {
        return map.getZoom();
    }

    /**
     * マップの中心を返します。
     * @return マップの中心
     */
    public GeoPoint getMapCenter() {
        return map.getCenter();
    }

    /**
     * {@link Projection}クラスを返します。<br>
     * GeoPointとピクセル値の相互変換に利用出来ます。<br>
     * @return {@link Projection}クラス
     */
    public Projection getProjection() {
        // The PixelConverter built in init.
        return converter;
    }

    /**
     * ズームボタンを表示する場合にはtrueを設定し、非表示にする場合にはfalseを設定します。<br>
     * デフォルトは非表示。
     * @param builtInZoomControls ズームボタンを表示する場合にはtrueを設定し、非表示にする場合にはfalse
     */
    public void setBuiltInZoomControls(boolean builtInZoomControls) {
        // Each call with true appends another pair of zoom overlays to the top overlay bundle.
        if (builtInZoomControls) {
            List<Overlay> overlays = overlayBundle.getOverlays();
            overlays.add(new ZoomDownOverlay());
            overlays.add(new ZoomUpOverlay());
        } else {
            List<Overlay> overlays = overlayBundle.getOverlays();
            // List.remove matches by equals, so only entries that the overlay classes consider
            // equal to a fresh instance are removed.
            overlays.remove(new ZoomDownOverlay());
            overlays.remove(new ZoomUpOverlay());
        }
    }

    /**
     * マップに表示する{@link Overlay}のリストを返します。
     * @return オーバーレイのリスト
     */
    public List<Overlay> getOverlays() {
        return overlayBundle.getOverlays();
    }

    /**
     * タイルより先に描画する{@link Overlay}のリストを返します。
     * @return オーバーレイのリスト
     */
    public List<Overlay> getOperatorOverlays() {
        return operatorOverlayBundle.getOverlays();
    }

    /**
     * {@link MapController マップの制御コントローラ}を返します。
     * @return {@link MapController マップの制御コントローラ}
     */
    public MapController getController() {
        return controller;
    }

    /**
     * マップ表示時に利用するロード中画像を設定します。
     *
     * @param loadingImage ロード中画像
     */
    public void setLoadingImage(final Bitmap loadingImage) {
        this.loadingImage = loadingImage;
    }

    /**
     * マップの種類を表す{@link Map}クラスを作成し、設定します。<br>
     */
    public void makeMap(){
        // Replaces the map field; the key constructor calls it before linking and setting up the
        // map.
        map = new MMap("belralor");
    }

    /**
     * タイルの種類を表す{@link ArrayList}クラスを返します。
     * @return ArrayList
     */
    public ArrayList<Tile> getLayers(){
        return layers;
    }

    /**
     * テキストを描画するフォントを返します。
     * @return テキストを描画するフォント
     */
    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * テキストを描画するフォントを設定します。
     * @param typeface フォント
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * ビューの幅を返します。
     * @return ビューの幅
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * ビューの高さを返します。
     * @return ビューの高さ
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * マップをタイル単位に区切った際の横のタイル数を返します。
     * @return マップをタイル単位に区切った際の横のタイル数
     */
    public int getXCount() {
        return xCount;
    }

    /**
     * マップをタイル単位に区切った際の縦のタイル数を返します。
     * @return マップをタイル単位に区切った際の縦のタイル数
     */
    public int getYCount() {
        return yCount;
    }

    /**
     * 境界左、ビューより外側のタイル最左端を返します。
     * @return 境界左、ビューより外側のタイル最左端
     */
    public int getBorderLeft() {
        return borderLeft;
    }

    /**
     * 境界右を返します。
     * @return 境界右
     */
    public int getBorderRight() {
        return borderRight;
    }

    /**
     * 境界上を返します。
     * @return 境界上
     */
    public int getBorderTop() {
        return borderTop;
    }

    /**
     * 境界下を返します。
     * @return 境界下
     */
    public int getBorderBottom() {
        return borderBottom;
    }

    /**
     * ロード中表示に用いるPaintを作ります。 <br>
     * {@link #drawLoading(Canvas, float, float)}
     */
    protected void makeLoadingText() {
        // Fill paint is light grey and text paint a darker grey at size 40; init creates both
        // before any tile can call drawLoading.
        loadingPaint = new Paint();
        loadingPaint.setStyle(Paint.Style.FILL);
        loadingPaint.setColor(Color.argb(255, 229, 229, 229));

        loadingTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadingTextPaint.setTextSize(40);
        loadingTextPaint.setColor(Color.argb(255, 154, 154, 154));
    }

    /**
     * タイルの真ん中にLoadingという文字を描画する。
     *
     * @param canvas キャンバス
     * @param fromX x座標
     * @param fromY y座標
     */
    protected void drawLoading(Canvas canvas, float fromX, float fromY) {
        // Centres the text in the tile: baseX subtracts half the measured width, and baseY
        // subtracts the mean of ascent (negative) and descent so the glyphs sit vertically
        // centred. With a 256-wide tile at fromX 0 and text 140 wide, baseX is 128 - 70 = 58.
        Paint.FontMetrics fontMetrics = loadingTextPaint.getFontMetrics();

        float textWidth = loadingTextPaint.measureText(LOADING_TEXT);
        float centerX = fromX + getTileWidth() / 2.0f;
        float centerY = fromY + getTileHeight() / 2.0f;
        float baseX = centerX - textWidth / 2.0f;
        float baseY = centerY
                - (fontMetrics.ascent + fontMetrics.descent) / 2.0f;
        canvas.drawRect(fromX, fromY, fromX + getTileWidth(), fromY + getTileHeight(), loadingPaint);
        canvas.drawText(LOADING_TEXT, baseX, baseY, loadingTextPaint);
    }

    /**
     * マップの制御コントローラを作ります。
     */
    protected void makeController() {
        controller = new MapController(this);
    }

    /**
     * コピーライトを描画するためのオーバーレイを作ります。
     */
    protected void makeCopyrightOverlay() {
        copyrightOverlay = new Overlay() {
            @Override
            public void draw(Canvas canvas, MapView mapView,
                    boolean shadow) {
                if (shadow) {
                    return;
                }
                Bitmap copyright = MapView.this.map.getCopyright();
                if (copyright != null) {
                    canvas.drawBitmap(copyright, 0, MapView.this.getViewHeight() - copyright.getHeight(), null);
                } else if (Bitmaps.copyright != null) {
                    canvas.drawBitmap(Bitmaps.copyright, 0, MapView.this.getViewHeight()
                            - Bitmaps.copyright.getHeight(), null);
                }
            }
        };
    }

    /**
     * マップを変えるメソッドです。
     * @param map 変えるマップ
     */
    protected void changeMap(Map map) {
        // The new map takes over the current centre and zoom before it replaces the field, because
        // getCenter and getZoom still read the old map here; zoom is capped at the new maximum, so
        // 18 on a map whose maximum is 17 becomes 17.
        map.setMapView(this);
        map.setup();
        map.setCenter(getCenter());
        int zoom = getZoom();
        if (zoom > map.getMaxZoomLevel()) {
            zoom = map.getMaxZoomLevel();
        }
        map.setZoom(zoom);
        this.map = map;
        // Grid and borders are recomputed because the new map may use another tile size;
        // createTiles then rebuilds all layers.
        calculateViewRectangle(getViewWidth(), getViewHeight());
        createTiles();
    }

    /**
     * マップクラスを取得します。
     * @return マップクラス
     */
    protected Map getMap() {
        return map;
    }

    /**
     * マップ再開イベント処理
     *
     */
    void onResume() {
        // The global listener in Constants runs first, then registered listeners in list order,
        // skipping null entries.
        if (Constants.ON_RESUME_LISTENER != null) {
            Constants.ON_RESUME_LISTENER.onResume(this);
        }
        for (Iterator<OnResumeListener> ite = onResumeListeners.iterator();ite.hasNext();) {
            OnResumeListener next = ite.next();
            if (next != null) {
                next.onResume(this);
            }
        }
    }

    /**
     * 認証済みの場合、タイルのリソースを取得します。
     *
     * @param tile タイル
     */
    void resourceTo(Tile tile) {
        // When doAuth returned false, no tile gets a resource request.
        if (auth)
            map.resourceTo(tile, getContext());
    }

    /**
     * タイルの横幅
     *
     * @return タイルの横幅
     */
    int getTileWidth() {
        return map.getTileWidth();
    }

    /**
     * タイルの高さ
     *
     * @return タイルの高さ
     */
    int getTileHeight() {
        return map.getTileHeight();
    }

    /**
     * 指定地点へ移動します。近い場合はアニメーションでスクロールします。
     *
     * @param geo 移動先
     */
    void animateTo(GeoPoint geo){
        Point point = new Point();
        map.toPixels(geo, getMapCenter(), point);
        // toPixels gives view coordinates; animateScroll scrolls by the negated parts.
        point.set(getViewWidth() / 2 - point.x, getViewHeight() / 2 - point.y);
        // A move of more than 3000 pixels on either axis jumps straight to the target and
        // reassigns the tiles instead of animating.
        if (Math.abs(point.x) > 3000
                || Math.abs(point.y) > 3000) {
            map.setCenter(geo);
            redrawTiles();
            return;
        }
        // Each axis is split into halving steps by parseDest, so the first step moves about half
        // the distance and later steps shrink.
        ArrayList<Integer> xlist = parseDest(point.x);
        ArrayList<Integer> ylist = parseDest(point.y);

        animateScroll(xlist, ylist);
    }

    /**
     * マップのズームレベルを返します。
     *
     * @return マップのズームレベル
     */
    int getZoom() {
        return map.getZoom();
    }

    /**
     * マップのズームレベルを設定します。
     *
     * @param zoom マップのズームレベル
     */
    void setZoom(final int zoom) {
        // Same-zoom calls return before any redraw or listener call. Otherwise the map zoom is
        // set, the tiles are reassigned, then the global zoom listener and the registered
        // listeners run, in that order.
        if (getZoom() == zoom) {
            return;
        }
        map.setZoom(zoom);
        redrawTiles();

        if (Constants.ON_CHANGE_ZOOM_LISTENER != null) {
            Constants.ON_CHANGE_ZOOM_LISTENER.onChangeZoom(this);
        }
        for (Iterator<OnChangeZoomListener> ite = onChangeZoomListeners.iterator();ite.hasNext();) {
            OnChangeZoomListener next = ite.next();
            if (next != null) {
                next.onChangeZoom(this);
            }
        }
    }

    /**
     * マップの中心を返します。
     *
     * @return マップの中心
     */
    GeoPoint getCenter() {
        return map.getCenter();
    }

    /**
     * マップの中心を設定します。
     *
     * @param center マップの中心
     */
    void setCenter(final GeoPoint center) {
        // Equal centres return early, so no tile reassignment happens.
        if (getCenter().equals(center)) {
            return;
        }
        map.setCenter(center);
        redrawTiles();
    }

    /**
     * ズームレベルと中心を設定します。
     *
     * @param center 中心
     * @param zoom ズームレベル
     */
    void setCenterAndZoom(final GeoPoint center, final int zoom) {
        // When both values change, the centre goes straight to the map without a redraw, so the
        // single redraw inside setZoom covers both changes and zoom listeners still fire.
        if (getZoom() == zoom && getCenter().equals(center)) {
            return;
        }
        if (getCenter().equals(center)) {
            setZoom(zoom);
        } else if (getZoom() == zoom) {
            setCenter(center);
        } else {
            map.setCenter(center);
            setZoom(zoom);
        }
    }

    /**
     * ピクセル値に相当するGeoPointを返します。
     * @param geo マップの中心地
     * @param x ピクセルのX座標
     * @param y ピクセルのY座標
     * @return GeoPoint
     */
    GeoPoint fromPixels(final GeoPoint geo, final int x, final int y) {
        return map.fromPixels(geo, x, y);
    }

    /**
     * GeoPointに相当するピクセル値を返します。<br>
     * 回転に対応しています。
     * @param src GeoPoint
     * @param geo マップの中心地
     * @param out ピクセル値を代入する引数
     * @return ピクセル値
     */
    Point toPixels(final GeoPoint src, final GeoPoint geo,
            final Point out) {
        // The map's unrotated result is rotated about the view centre by the current angle, so it
        // matches where items appear on screen.
        Point point = map.toPixels(src, geo, out);
        MapUtil.rotateItemFromCenter(getDegrees(), point,
                getViewWidth(), getViewHeight());
        return point;
    }

    /**
     * ローディング表示を描画する。<br>
     * ロード中画像が設定されていればそれを、なければLoadingの文字を描画する。
     *
     * @param canvas キャンバス
     * @param fromX オフセットX
     * @param fromY オフセットY
     */
    void loading(final Canvas canvas, final float fromX, final float fromY) {
        // A new BitmapDrawable is made on each call and stretched to the tile's bounds at the
        // given offset.
        if (loadingImage == null) {
            drawLoading(canvas, fromX, fromY);
        } else {
            BitmapDrawable bd = new BitmapDrawable(getResources(), loadingImage);
            bd.setBounds((int)fromX, (int)fromY, (int)(fromX + getTileWidth()), (int)(fromY + getTileHeight()));
            bd.draw(canvas);
        }
    }

    /**
     * コピーライトを描画するオーバーレイを追加します。
     */
    void setCopyright() {
        Overlay copyright = new Overlay() {
            @Override
            public void draw(Canvas canvas, MapView mapView,
                    boolean shadow) {
                if (Bitmaps.copyright != null && !shadow) {
                    canvas.drawBitmap(Bitmaps.copyright, 0, MapView.this.getViewHeight()
                            - Bitmaps.copyright.getHeight(), null);
                }
            }
        };
        getOverlays().add(copyright);
    }

    /**
     * 他と重なるChuukiのhiddenをtrueにして非表示にします。
     */
    public void distinct(){
        // Chuukiタイル抜き出し
        ArrayList<Tile> tiles = tilesTiles.get(1);
        // Expects layer 1 to hold ChuukiTile objects; the cast fails for any other tile type.
        for (Tile tile : tiles) {
            ChuukiTile chuuki = (ChuukiTile) tile;
            ArrayList<Chuuki> chuukis = chuuki.getChuukis();
            if(chuukis == null){
                return;
            }
            // Every flag is reset first, so each pass starts from a fully visible set.
            for (Chuuki c : chuukis) {
                c.hidden = false;
            }
            // Greedy pass in list order: each still-visible item hides every other visible item
            // whose box overlaps it, so items earlier in the list win over later ones they touch.
            for (Chuuki c : chuukis) {
                if(c.hidden){
                    continue;
                }
                // The item's point, shifted by the view's left and top and rotated, becomes the
                // bottom-left of its box. A point at (100, 200) with a 50 by 20 rect gives
                // Rect(100, 180, 150, 200).
                float left = getLeft() + c.x;
                float top = getTop() + c.y;
                float[] lefttop = { left, top };
                MapUtil.rotateItemFromCenter(getDegrees(), lefttop,
                        getViewWidth(), getViewHeight());
                Rect chuukiRect = c.getRect();
                int l = (int) lefttop[0];
                int t = (int) (lefttop[1] - chuukiRect.height());
                int r = (int) (lefttop[0] + chuukiRect.width());
                int b = (int) lefttop[1];
                Rect bounds = new Rect(l, t, r, b);
                for (Chuuki c2 : chuukis) {
                    if(c == c2 || c2.hidden){
                        continue;
                    }
                    float left2 = getLeft() + c2.x;
                    float top2 = getTop() + c2.y;
                    float[] lefttop2 = { left2, top2 };
                    MapUtil.rotateItemFromCenter(getDegrees(), lefttop2,
                            getViewWidth(), getViewHeight());
                    Rect chuukiRect2 = c2.getRect();
                    int l2 = (int) lefttop2[0];
                    int t2 = (int) (lefttop2[1] - chuukiRect2.height());
                    int r2 = (int) (lefttop2[0] + chuukiRect2.width());
                    int b2 = (int) lefttop2[1];
                    Rect bounds2 = new Rect(l2, t2, r2, b2);
                    // Rect.intersects needs a real overlap; boxes that only share an edge both
                    // stay visible.
                    if(Rect.intersects(bounds, bounds2)){
                        c2.hidden = true;
                    }
                }
            }
        }
    }

    /**
     * キャッシュしたBitmapを返します。
     * @param link キャッシュのキー
     * @return キャッシュされたBitmap
     */
    public Bitmap getCache(String link) {
        // Keys are tile URLs, as stored by doCache.
        return cacheManager.get(link);
    }

    /**
     * 非同期で表示中のタイル画像をキャッシュします。
     */
    public void doCache() {
        // The list is taken here, on the thread that rebuilds the tiles, not while it is rebuilt.
        final ArrayList<Tile> bitmapTiles = tilesTiles.get(0);
        new Thread() {
            @Override
            public void run() {
                // The flag is read per tile, so tiles are skipped rather than waited for while
                // momentum scrolling runs.
                for (Tile t : bitmapTiles) {
                    if(doingMomentumScrolling){
                        continue;
                    }
                    BitmapTile bt = (BitmapTile) t;
                    String url = bt.getUrl();
                    Bitmap bitmap = bt.getBitmap();
                    if (bitmap != null) {
                        // Only tiles that already hold a bitmap are cached, keyed by their URL.
                        cacheManager.set(url, bitmap);
                    }
                }
                // Cleaning runs after every caching pass, down to Constants.CACHE_LIMIT_SIZE.
                cacheManager.clean(Constants.CACHE_LIMIT_SIZE);
            };
        }.start();
    }

    /**
     * キャッシュ画像を消去します。
     */
    public void clearCache() {
        cacheManager.clear();
    }

    /** イニシャライザ */
    private void init(Context context) {
        // On the first call tileTask is null, so a grid is computed from the current size, which
        // is zero before layout. With 256-pixel tiles that gives 3 by 3 tiles and borders of minus
        // and plus 384; onSizeChanged later replaces both.
        if (tileTask == null) {
            calculateViewRectangle(getViewWidth(), getViewHeight());
            tileTask = new TileTask(this);
        }
        // Layer 0 gets this BitmapTile as its prototype; createTiles clones each layer entry to
        // fill the grid.
        getLayers().add(
            new BitmapTile(this)
        );
        // Runs after the key is set in both constructors.
        doAuth();
        overlayBundle = new OverlayBundle();
        operatorOverlayBundle = new OverlayBundle();
        makeController();
        converter = new PixelConverter(this);
        gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // A new touch stops any momentum loop, since doMomentumScrolling checks
                        // the flag on its next tick, and clears the scroll history.
                        isFirst = true;
                        doingMomentumScrolling = false;
                        latestTouchedDx = new float[]{0, 0};
                        latestTouchedDy = new float[]{0, 0};
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        // The first scroll event after each touch-down is consumed without moving
                        // the map or recording momentum.
                        if (isFirst) {
                            isFirst = false;
                            return true;
                        }
                        // The move is applied first and then recorded as the newest entry in the
                        // momentum history.
                        scrollBy((int)distanceX, (int)distanceY);
                        moment(distanceX, distanceY);
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A tap starts momentum from the recorded distances; onDown has just
                        // cleared them, so a plain tap has nothing to start.
                        startMoment();
                        GeoPoint point = converter.fromPixels((int)e.getX(), (int)e.getY());
                        boolean result = overlayBundle.onTap(point, MapView.this);
                        // Both bundles receive the tap, because the top bundle's result is stored
                        // before the operator bundle is asked.
                        if (operatorOverlayBundle.onTap(point, MapView.this) || result) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                        // Momentum comes from the recorded scroll distances, not from the fling
                        // velocities; the return value is always false.
                        startMoment();
                        // フリックリスナーの呼び出し
                        if(Constants.ON_FLING_LISTENER != null){
                            Constants.ON_FLING_LISTENER.onFling(MapView.this, e1, e2, velocityX, velocityY);
                        }
                        for (Iterator<OnFlingListener> ite = onFlingListeners.iterator();ite.hasNext();) {
                            OnFlingListener next = ite.next();
                            if(next != null){
                                next.onFling(MapView.this, e1, e2, velocityX, velocityY);
                            }
                        }
                        return false;
                    }
                });
        // Long-press detection is turned off, so a held finger produces no long-press callback.
        gestureDetector.setIsLongpressEnabled(false);
        makeLoadingText();
        makeCopyrightOverlay();
        // Decides which CacheManager implementation holds cached tile bitmaps.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            cacheManager = new ExternalCacheManager(context);
        } else {
            cacheManager = new LocalCacheManager(context);
        }
    }

    /** 認証 */
    private void doAuth() {
        // Without a hook in Constants, auth keeps its initial true value.
        if (Constants.AUTH != null) {
            auth = Constants.AUTH.doAuth(this, key);
        }
    }

    /** レイヤーごとにタイルを生成します。 */
    private void createTiles() {
        // Returns without building anything while every size and border field is still zero.
        if(!viewRectangleInitted()){
            return;
        }
        tilesTiles.clear();
        TileIndex tileIndex = map.calculateTileIndex();
        final Point point = tileIndex.pixel;
        // diffX and diffY place the centre tile so that tileIndex.pixel lands on the view centre,
        // and the tile j columns away starts at diffX + j * tileWidth. For a 480-wide view,
        // pixel.x 100 and 256-pixel tiles, diffX is 140 and j = -1 gives -116.
        int diffX = getViewWidth() / 2 - point.x;
        int diffY = getViewHeight() / 2 - point.y;
        int[] xxyy = calculateBeforeAfter(tileIndex);
        int tileWidth = map.getTileWidth();
        int tileHeight = map.getTileHeight();
        for (Tile t : layers) {
            ArrayList<Tile>tiles = new ArrayList<Tile>();
            tilesTiles.add(tiles);
            // Rows outer, columns inner, so each layer's list is row-major; redrawTiles walks the
            // same order and count.
            for (int i = xxyy[2]; i <= xxyy[3]; i++) {
                final int y = tileIndex.y + i;
                final int pointY = diffY + tileHeight * i;
                for (int j = xxyy[0]; j <= xxyy[1]; j++) {
                    final int x = tileIndex.x + j;
                    final int pointX = diffX + tileWidth * j;
                    try {
                        // Each tile is a clone of its layer's prototype; when cloning fails the
                        // tile is left out of that layer's list.
                        Tile tile = t.clone();
                        tile.setX(x);
                        tile.setY(y);
                        tile.setLeft(pointX);
                        tile.setTop(pointY);
                        tiles.add(tile);
                        // The tile is put in its loading state before its resource is requested.
                        tile.loading();
                        resourceTo(tile);
                    } catch (CloneNotSupportedException e) {
                    }
                }
            }
        }
    }

    /**
     * タイルの再生成 <br>
     * マップの位置とリストのタイルの対応関係を再指定します。 <br>
     * ズーム、移動後に呼ばれます。
     */
    private void redrawTiles() {
        // With no tile lists yet it falls back to building them.
        if(tilesTiles.size() == 0){
            createTiles();
            return;
        }
        if(!viewRectangleInitted()){
            return;
        }
        TileIndex tileIndex = map.calculateTileIndex();
        final Point point = tileIndex.pixel;
        int diffX = getViewWidth() / 2 - point.x;
        int diffY = getViewHeight() / 2 - point.y;
        int[] xxyy = calculateBeforeAfter(tileIndex);
        int tileWidth = map.getTileWidth();
        int tileHeight = map.getTileHeight();
        // Tiles are reused by position: the grid is walked in createTiles' order and offset counts
        // through each layer's list. calculateBeforeAfter always spans xCount by yCount cells, so
        // the count matches as long as the view size is unchanged.
        int s = layers.size();

        for (int h = 0; h < s; h++) {

            int offset = 0;
            ArrayList<Tile> tiles = tilesTiles.get(h);
            for (int i = xxyy[2]; i <= xxyy[3]; i++) {
                final int y = tileIndex.y + i;
                final int pointY = diffY + tileHeight * i;
                for (int j = xxyy[0]; j <= xxyy[1]; j++) {
                    final int x = tileIndex.x + j;
                    final int pointX = diffX + tileWidth * j;
                    Tile tile = tiles.get(offset);
                    tile.setX(x);
                    tile.setY(y);
                    tile.setLeft(pointX);
                    tile.setTop(pointY);
                    tile.loading();
                    resourceTo(tile);
                    offset++;
                }
            }
        }
    }

    /**
     * 移動量を半分ずつに分割したリストを返します。<br>
     * 割り切れなかった余りは先頭の要素に加えます。
     *
     * @param count 移動量
     * @return 分割した移動量のリスト
     */
    private static ArrayList<Integer> parseDest(final int count) {
        // Each element is the previous one halved, and the remainders lost to integer division are
        // summed into the first, so the list adds up to count. 100 gives 50, 25, 12, 6, 3, 1, 0
        // with remainder 3, so the first becomes 53. A count of 0 gives a single 0, and negative
        // counts mirror positive ones.
        final boolean minus = count < 0;
        ArrayList<Integer> ret = new ArrayList<Integer>();
        int div = Math.abs(count);
        int amari = 0;
        do {
            if (div % 2 != 0) {
                if (minus) {
                    amari--;
                } else {
                    amari++;
                }
            }
            div /= 2;
            if (minus) {
                ret.add(-div);
            } else {
                ret.add(div);
            }
        } while (div > 0);
        ret.set(0, ret.get(0).intValue() + amari);
        return ret;
    }

    /**
     * リストの先頭の移動量ずつ、一定間隔で再帰的にスクロールします。
     *
     * @param xlist X方向の移動量のリスト
     * @param ylist Y方向の移動量のリスト
     */
    private void animateScroll(final ArrayList<Integer> xlist,
            final ArrayList<Integer> ylist) {
        // Each tick pops the head of both lists, consumed in place, and scrolls by the negated
        // values, then posts the next tick LOOP_INTERVAL ms later. An axis whose list runs out
        // first scrolls by 0.
        if (xlist.size() == 0 && ylist.size() == 0) {
            return;
        }
        int xx = 0;
        if (xlist.size() > 0) {
            xx = xlist.get(0);
            xlist.remove(0);
        }

        int yy = 0;
        if (ylist.size() > 0) {
            yy = ylist.get(0);
            ylist.remove(0);
        }
        final int xxx = xx;
        final int yyy = yy;
        animateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollBy(-xxx, -yyy);
                animateScroll(xlist, ylist);
            }
        }, LOOP_INTERVAL);
    }

    /**
     * 慣性で動く処理
     *
     * @param currentKanseiDx
     * @param currentKanseiDy
     */
    private void doMomentumScrolling(float currentKanseiDx,
            float currentKanseiDy) {
        // Each tick multiplies the speed by BREAKS and then takes MOMENT_STEP off toward zero. An
        // axis already within MOMENT_STEP keeps its speed and is marked finished. 20 becomes 14,
        // then 12; the next tick gives 8.4, then 6.4.
        if (!doingMomentumScrolling) {
            return;
        }
        float cKanseiDx = currentKanseiDx * BREAKS;
        float cKanseiDy = currentKanseiDy * BREAKS;
        if (Math.abs(currentKanseiDx) < MOMENT_STEP) {
            cKanseiDx = currentKanseiDx;
        }
        if (Math.abs(currentKanseiDy) < MOMENT_STEP) {
            cKanseiDy = currentKanseiDy;
        }
        boolean endx = false;
        if (cKanseiDx > MOMENT_STEP) {
            cKanseiDx -= MOMENT_STEP;
        } else if ( cKanseiDx < -MOMENT_STEP) {
            cKanseiDx += MOMENT_STEP;
        } else {
            endx = true;
        }
        boolean endy = false;
        if (cKanseiDy > MOMENT_STEP) {
            cKanseiDy -= MOMENT_STEP;
        } else if ( cKanseiDy < -MOMENT_STEP) {
            cKanseiDy += MOMENT_STEP;
        } else {
            endy = true;
        }
        // The final tick still scrolls by the truncated remaining amount before stopping.
        scrollBy((int)cKanseiDx, (int)cKanseiDy);
        if (endx && endy) {
            doingMomentumScrolling = false;
        } else {
            final float dx = cKanseiDx;
            final float dy = cKanseiDy;
            // The loop reposts itself until both axes finish or onDown clears the flag.
            kanseiScrollHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doMomentumScrolling(dx, dy);
                }
            }, LOOP_INTERVAL);
        }
    }

    /**
     * スクロールした後に慣性でスクロールするメソッド
     */
    private void startMoment() {
        // Per axis, picks the larger-magnitude of the last two distances in the latest one's
        // direction: max when the latest is positive, otherwise min. {5, 9} gives 9, {-5, -9}
        // gives -9, and {0, 7} gives 0.
        float biggerDx = latestTouchedDx[0] > 0 ? Math.max(latestTouchedDx[0], latestTouchedDx[1])
                : Math.min(latestTouchedDx[0], latestTouchedDx[1]);
        float biggerDy = latestTouchedDy[0] > 0 ? Math.max(latestTouchedDy[0], latestTouchedDy[1])
                : Math.min(latestTouchedDy[0], latestTouchedDy[1]);
        // Momentum starts only when either axis exceeds MOMENT_MIN in magnitude.
        if (biggerDx < -MOMENT_MIN || biggerDx > MOMENT_MIN || biggerDy < -MOMENT_MIN || biggerDy > MOMENT_MIN) {
            doingMomentumScrolling = true;
            doMomentumScrolling(biggerDx, biggerDy);
        }
    }

    /**
     * 慣性を測定します。 <br>
     * 直近2回のスクロール量を保持しておく。
     *
     * @param distanceX
     * @param distanceY
     */
    private void moment(float distanceX, float distanceY) {
        // Index 0 holds the newest distance and index 1 the one before; older values are dropped.
        latestTouchedDx[1] = latestTouchedDx[0];
        latestTouchedDx[0] = distanceX;
        latestTouchedDy[1] = latestTouchedDy[0];
        latestTouchedDy[0] = distanceY;
    }

    /**
     *
     * タイルインスタンスの前後数を抜き出します。
     *
     * @param srcTileIndex TileIndex
     */
    private int[] calculateBeforeAfter(TileIndex srcTileIndex) {
        // Returns {xbefore, xafter, ybefore, yafter}, tile offsets from the centre tile that
        // together span exactly xCount by yCount cells.
        int xcount = getXCount();
        int ycount = getYCount();
        int halfX = xcount / 2;
        int halfY = ycount / 2;
        int ybefore = -halfY;
        int yafter = halfY;
        int xbefore = -halfX;
        int xafter = halfX;
        // An even count cannot sit symmetrically, so the spare row goes to the side the centre
        // point leans toward. With yCount 4, 256-pixel tiles and pixel.y 100, in the upper half,
        // the range is -2..1.
        if (ycount % 2 == 0) {
            if (srcTileIndex.pixel.y < map.getTileHeight() / 2) {
                yafter--;
            } else {
                ybefore++;
            }
        }
        if (xcount % 2 == 0) {
            if (srcTileIndex.pixel.x < map.getTileWidth() / 2) {
                xafter--;
            } else {
                xbefore++;
            }
        }
        return new int[]{xbefore, xafter, ybefore, yafter};
    }

    private void calculateViewRectangle(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        final int tileWidth = getTileWidth();
        final int tileHeight = getTileHeight();
        // Counts cover the view plus one tile on each side, plus one more: width 480 with
        // 256-pixel tiles gives (480 + 512) / 256 + 1 = 4.
        xCount = (width + tileWidth * 2) / tileWidth + 1;
        yCount = (height + tileHeight * 2) / tileHeight + 1;
        // Margin is 30% of the size, widened to half the excess when the tile grid is wider. 480
        // gives 144; since 2 * 144 + 480 = 768 < 1024, the margin becomes (1024 - 480) / 2 = 272,
        // so the borders are -272 and 752.
        int marginx = (int)(width * MARGIN_PER);
        if (marginx * 2 + width < tileWidth * xCount) {
            marginx = ((tileWidth * xCount) - width) / 2;
        }
        int marginy = (int)(height * MARGIN_PER);
        if (marginy * 2 + height < tileHeight * yCount) {
            marginy = ((tileHeight * yCount) - height) / 2;
        }
        borderLeft = -marginx;
        borderRight = width + marginx;
        borderTop = -marginy;
        borderBottom = height + marginy;
    }

    /**
     * Reports false only when every size, count and border field is zero.
     */
    private boolean viewRectangleInitted(){
        if(viewWidth == 0
                && viewHeight == 0
                && xCount == 0
                && yCount == 0
                && borderLeft == 0
                && borderRight == 0
                && borderTop == 0
                && borderBottom == 0){
            return false;
        }
        return true;
    }

    /** 全てのBitmapTileの処理が終わっていれば描画完了リスナーを呼び出します。 */
    void onlyBitmapTile(){
        // Returns early while any bitmap tile reports doing(); the listeners run only when the
        // TileTask pool size is exactly 1.
        ArrayList<Tile> bitmapTiles = tilesTiles.get(0);
        for (Tile t : bitmapTiles) {
            BitmapTile bt = (BitmapTile)t;
            if(bt.doing()){
                return;
            }
        }
        if(tileTask.getPoolSize() == 1) {
            for (Iterator<OnCompleteListener> ite = onCompleteListeners
                    .iterator();ite.hasNext();) {
                OnCompleteListener next = ite.next();
                if (next != null) {
                    next.onComplete(this);
                }
            }
        }
    }

}
