/*
 * Rotates points about the origin and measures the axis-aligned box that encloses a rotated
 * rectangle. rexy rotates the four corners of a width-by-height rectangle through affine, takes
 * the smallest and largest x and y among them, and rounds the two spans to whole pixels. Both
 * methods are static and keep no state.
 */
package jp.co.belralor.android.maps;

/**
 * アフィン変換（回転）や、回転後の外接長方形の大きさを求めます。 <br>
 * */
public class Affine {

	private Affine() {
	}

	/**
	 * アフィン変換を行い、回転後の座標x・yを返します。
	 * 
	 * @param x
	 *            x座標
	 * @param y
	 *            y座標
	 * @param degrees
	 *            回転角（単位は度）
	 * @return 回転後の座標x・yの配列
	 */
	public static double[] affine(int x, int y, float degrees) {

		double rotx;
		double roty;

		// Standard rotation matrix about (0, 0): for example, affine(1, 0, 90) gives about (0, 1),
		// off only by floating-point error in cos(90°).
		rotx = x * (Math.cos(Math.toRadians(degrees))) - y
				* (Math.sin(Math.toRadians(degrees)));
		roty = x * (Math.sin(Math.toRadians(degrees))) + y
				* (Math.cos(Math.toRadians(degrees)));

		return new double[] { rotx, roty };
	}

	/**
	 * 回転後の外接長方形の幅と高さを求めます。
	 * 
	 * @param width
	 *            回転前の幅
	 * @param height
	 *            回転前の高さ
	 * @param degrees
	 *            回転角（単位は度）
	 * @return 外接長方形の幅と高さ
	 */
	public static int[] rexy(int width, int height, float degrees) {

		// The rectangle turns about its top-left corner, but only the spans are returned, so the
		// choice of pivot does not change the result.
		double[] leftTop = affine(0, 0, degrees);
		double[] rightTop = affine(width, 0, degrees);
		double[] rightBottom = affine(width, height, degrees);
		double[] leftBottom = affine(0, height, degrees);

		double minx = leftTop[0];
		if (minx > rightTop[0]) {
			minx = rightTop[0];
		}
		if (minx > rightBottom[0]) {
			minx = rightBottom[0];
		}
		if (minx > leftBottom[0]) {
			minx = leftBottom[0];
		}

		double maxx = leftTop[0];
		if (maxx < rightTop[0]) {
			maxx = rightTop[0];
		}
		if (maxx < rightBottom[0]) {
			maxx = rightBottom[0];
		}
		if (maxx < leftBottom[0]) {
			maxx = leftBottom[0];
		}

		double miny = leftTop[1];
		if (miny > rightTop[1]) {
			miny = rightTop[1];
		}
		if (miny > rightBottom[1]) {
			miny = rightBottom[1];
		}
		if (miny > leftBottom[1]) {
			miny = leftBottom[1];
		}

		double maxy = leftTop[1];
		if (maxy < rightTop[1]) {
			maxy = rightTop[1];
		}
		if (maxy < rightBottom[1]) {
			maxy = rightBottom[1];
		}
		if (maxy < leftBottom[1]) {
			maxy = leftBottom[1];
		}

		// Adding 0.5 before floor rounds half up and absorbs tiny errors such as 49.9999. Example:
		// 100 by 50 at 90 degrees gives x from -50 to about 0 and y from 0 to 100, so the result
		// is [50, 100].
		int rx = (int) Math.floor(maxx - minx + 0.5);
		int ry = (int) Math.floor(maxy - miny + 0.5);

		return new int[] { rx, ry };
	}
}
