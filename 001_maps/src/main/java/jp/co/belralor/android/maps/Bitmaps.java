package jp.co.belralor.android.maps;

import android.graphics.Bitmap;

import jp.co.belralor.android.maps.conf.Constants;

/**
 * ズームボタンと著作権表示の画像です。<br>
 * {@link Constants}のURLから、このクラスを初めて使った時に取得します。
 * 取得できなかった画像はnullです。
 */
public final class Bitmaps {

    /**
     * No instances are made, so the images are read only through the static fields.
     */
    private Bitmaps() {
    }

    /** ズームアップボタン */
    public static final Bitmap btnZoomUp = HttpClient.getBitmap(Constants.ZOOM_UP);

    /** ズームアップボタン(押下時) */
    public static final Bitmap btnZoomUpPressed = HttpClient.getBitmap(Constants.ZOOM_UP_PRESSED);

    /** ズームアップボタン(無効時) */
    public static final Bitmap btnZoomUpDisabled = HttpClient.getBitmap(Constants.ZOOM_UP_DISABLED);

    /** ズームダウンボタン */
    public static final Bitmap btnZoomDown = HttpClient.getBitmap(Constants.ZOOM_DOWN);

    /** ズームダウンボタン(押下時) */
    public static final Bitmap btnZoomDownPressed = HttpClient.getBitmap(Constants.ZOOM_DOWN_PRESSED);

    /** ズームダウンボタン(無効時) */
    public static final Bitmap btnZoomDownDisabled = HttpClient.getBitmap(Constants.ZOOM_DOWN_DISABLED);

    /** 著作権表示 */
    public static final Bitmap copyright = HttpClient.getBitmap(Constants.COPYRIGHT);
}
