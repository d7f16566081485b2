/*
 * A mutable double-precision x, y pair that is filled in place with set.
 */
package jp.co.belralor.android.maps;

/**
 * double 精度の点です。
 *
 */
public class PointD {

	public double x;

	public double y;

	public PointD() {
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
