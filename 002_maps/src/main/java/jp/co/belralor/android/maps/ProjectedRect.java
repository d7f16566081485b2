/*
 * A rectangle in projected coordinates, given by a lower-left origin and a mutable size, compared
 * by value.
 */
package jp.co.belralor.android.maps;

/**
 * 投影された直角座標上の矩形(左下原点と幅・高さ)
 *
 */
public class ProjectedRect {

	/**
	 * 矩形の幅・高さ
	 */
	public static class Size {

		public double width;

		public double height;

	}

	/**
	 * 左下原点
	 */
	private ProjectedPoint mOrigin;

	/**
	 * 幅・高さ
	 */
	public Size size = new Size();

	/**
	 * コンストラクター
	 * @param x 左下原点のX座標
	 * @param y 左下原点のY座標
	 * @param width 幅
	 * @param height 高さ
	 */
	public ProjectedRect(double x, double y, double width, double height) {

		// The origin is private and built here, so equals and hashCode never see it as null.
		mOrigin = new ProjectedPoint(x, y);

		size.width = width;

		size.height = height;

	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof ProjectedRect)) {

			return false;

		}

		ProjectedRect r = (ProjectedRect) o;

		return mOrigin.equals(r.mOrigin)
				&& Double.compare(size.width, r.size.width) == 0
				&& Double.compare(size.height, r.size.height) == 0;

	}

	@Override
	public int hashCode() {

		// Combines origin, width and height in the same order that equals compares them, so equal
		// rectangles hash alike.
		return 31 * (31 * mOrigin.hashCode() + Double.hashCode(size.width))
				+ Double.hashCode(size.height);

	}

}
