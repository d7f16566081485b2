package jp.co.belralor.android.maps;

/**
 * アフィン変換（回転）や、回転後の外接長方形の大きさを求めます。 <br>
 * */
public class Affine {

	/**
	 * Static helpers only; no instances are created.
	 */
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

		// Rotates about the origin (0,0); positive degrees turn from +x toward +y.
		rotx = x * (Math.cos(Math.toRadians(degrees))) - y
				* (Math.sin(Math.toRadians(degrees)));
		roty = x * (Math.sin(Math.toRadians(degrees))) + y
				* (Math.cos(Math.toRadians(degrees)));

		double[] d = { rotx, roty };

		return d;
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

		// Rotates all four corners and takes their bounding box. Example: 100 x 50 at 90 degrees
		// spans x -50..0 and y 0..100, giving {50, 100}.
		double[] none = affine(0, 0, degrees);
		double[] xon = affine(width, 0, degrees);
		double[] xnyn = affine(width, height, degrees);
		double[] onyn = affine(0, height, degrees);

		double minx = none[0];
		if (minx > xon[0]) {
			minx = xon[0];
		}
		if (minx > xnyn[0]) {
			minx = xnyn[0];
		}
		if (minx > onyn[0]) {
			minx = onyn[0];
		}

		double maxx = none[0];
		if (maxx < xon[0]) {
			maxx = xon[0];
		}
		if (maxx < xnyn[0]) {
			maxx = xnyn[0];
		}
		if (maxx < onyn[0]) {
			maxx = onyn[0];
		}

		double miny = none[1];
		if (miny > xon[1]) {
			miny = xon[1];
		}
		if (miny > xnyn[1]) {
			miny = xnyn[1];
		}
		if (miny > onyn[1]) {
			miny = onyn[1];
		}

		double maxy = none[1];
		if (maxy < xon[1]) {
			maxy = xon[1];
		}
		if (maxy < xnyn[1]) {
			maxy = xnyn[1];
		}
		if (maxy < onyn[1]) {
			maxy = onyn[1];
		}

		// Adding 0.5 before floor rounds to nearest, so a span like 49.9999 from cos/sin error
		// becomes 50.
		int rx = (int) Math.floor(maxx - minx + 0.5);
		int ry = (int) Math.floor(maxy - miny + 0.5);

		int[] i = { rx, ry };

		return i;
	}
}
