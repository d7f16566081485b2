package jp.co.belralor.android.maps;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * 回転などの座標計算のユーティリティです。
 */
public class MapUtil {

    private MapUtil() {
    }

    /**
     * タッチイベントの座標を、ビューの中心を軸に回転前の座標へ戻します。
     *
     * @param degrees マップの回転角度
     * @param event タッチイベント
     * @param viewWidth ビューの幅
     * @param viewHeight ビューの高さ
     */
    public static void rotateFromCenter(float degrees, MotionEvent event, int viewWidth,
            int viewHeight) {
        // The map is drawn turned by degrees, so the touch is turned by -degrees.
        float[] xy = {event.getX(), event.getY()};
        rotateItemFromCenter(-degrees, xy, viewWidth, viewHeight);
        event.setLocation(xy[0], xy[1]);
    }

    /**
     * 点をビューの中心を軸に回転します。
     *
     * @param degrees 回転角度
     * @param point 回転する点、回転後の座標が代入されます
     * @param viewWidth ビューの幅
     * @param viewHeight ビューの高さ
     */
    public static void rotateItemFromCenter(float degrees, Point point, int viewWidth,
            int viewHeight) {
        float[] xy = {point.x, point.y};
        rotateItemFromCenter(degrees, xy, viewWidth, viewHeight);
        point.set(Math.round(xy[0]), Math.round(xy[1]));
    }

    /**
     * 点をビューの中心を軸に回転します。
     *
     * @param degrees 回転角度
     * @param xy 回転する点{x, y}、回転後の座標が代入されます
     * @param viewWidth ビューの幅
     * @param viewHeight ビューの高さ
     */
    public static void rotateItemFromCenter(float degrees, float[] xy, int viewWidth,
            int viewHeight) {
        // The same turn as Canvas.rotate(degrees, px, py): positive degrees are clockwise on
        // screen, from +x toward +y.
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double dx = xy[0] - viewWidth / 2.0d;
        double dy = xy[1] - viewHeight / 2.0d;
        xy[0] = (float) (viewWidth / 2.0d + dx * cos - dy * sin);
        xy[1] = (float) (viewHeight / 2.0d + dx * sin + dy * cos);
    }

    /**
     * 点を中心点を軸に回転します。
     *
     * @param degrees 回転角度
     * @param center 中心点
     * @param p 回転する点、回転後の座標が代入されます
     */
    public static void affine(float degrees, Point center, Point p) {
        double[] d = Affine.affine(p.x - center.x, p.y - center.y, degrees);
        p.set(center.x + (int) Math.round(d[0]), center.y + (int) Math.round(d[1]));
    }
}
