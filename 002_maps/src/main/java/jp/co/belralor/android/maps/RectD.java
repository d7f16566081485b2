/*
 * A mutable double-precision rectangle compared by value. width and height are plain differences,
 * so they go negative if left exceeds right or top exceeds bottom.
 */
package jp.co.belralor.android.maps;

/**
 * double 精度の矩形です。ビューポートでは top が小さい側(南)、bottom が大きい側(北)です。
 *
 */
public class RectD {

	public double left;

	public double top;

	public double right;

	public double bottom;

	public RectD() {
	}

	public RectD(double left, double top, double right, double bottom) {
		set(left, top, right, bottom);
	}

	public double width() {
		return this.right - this.left;
	}

	public double height() {
		return this.bottom - this.top;
	}

	public void set(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Copies the four edges of src; later changes to either rectangle do not affect the other.
	 */
	public void set(RectD src) {
		set(src.left, src.top, src.right, src.bottom);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RectD)) {
			return false;
		}

		RectD r = (RectD) o;
		return Double.compare(this.left, r.left) == 0
				&& Double.compare(this.top, r.top) == 0
				&& Double.compare(this.right, r.right) == 0
				&& Double.compare(this.bottom, r.bottom) == 0;
	}

	@Override
	public int hashCode() {
		// Folds the edges in the order that equals checks them, using the usual factor 31.
		int h = Double.hashCode(this.left);
		h = 31 * h + Double.hashCode(this.top);
		h = 31 * h + Double.hashCode(this.right);
		return 31 * h + Double.hashCode(this.bottom);
	}
}
