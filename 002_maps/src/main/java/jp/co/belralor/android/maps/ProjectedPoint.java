/*
 * An x, y point in projected coordinates, compared by value.
 */
package jp.co.belralor.android.maps;

/**
 * 投影された直角座標上の点
 *
 */
public class ProjectedPoint {

	public double x;

	public double y;

	/**
	 * コンストラクター
	 * @param x X座標
	 * @param y Y座標
	 */
	public ProjectedPoint(double x, double y) {

		this.x = x;

		this.y = y;

	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof ProjectedPoint)) {

			return false;

		}

		ProjectedPoint p = (ProjectedPoint) o;

		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
		// matches Double.hashCode.
		return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;

	}

	@Override
	public int hashCode() {

		return 31 * Double.hashCode(x) + Double.hashCode(y);

	}

}
