/*
 * Animates a zoom amount from zero to a target over the system's short animation time. startZoom
 * records the start time and the target. Each computeZoom call reads the elapsed real time and
 * eases the current amount along a decelerating curve. Once the duration has passed, it snaps to
 * the target and finishes. Callers poll computeZoom until it returns false and read getCurrZoom
 * after each true.
 */
package jp.co.belralor.android.maps;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * ズーム量を 0 から指定した量まで時間とともに変化させるクラスです。
 * MapView.computeScroll で、開始時の幅に (1 - getCurrZoom()) を掛けて使います。
 */
public class Zoomer {

	private Interpolator mInterpolator = new DecelerateInterpolator();

	private int mAnimationDurationMillis;

	private boolean mFinished = true;

	private float mCurrentZoom;

	private long mStartRTC;

	private float mEndZoom;

	public Zoomer(Context context) {
		this.mAnimationDurationMillis = context.getResources().getInteger(
				android.R.integer.config_shortAnimTime);
	}

	/**
	 * 終了状態を強制的に設定します。
	 *
	 * @param finished
	 */
	public void forceFinished(boolean finished) {
		this.mFinished = finished;
	}

	/**
	 * 終了しているかどうかを返します。
	 */
	public boolean finished() {
		return this.mFinished;
	}

	/**
	 * ズームを開始します。
	 *
	 * @param endZoom 最終的なズーム量(開始時の幅に対する割合)
	 */
	public void startZoom(float endZoom) {
		this.mStartRTC = SystemClock.elapsedRealtime();
		this.mEndZoom = endZoom;
		this.mFinished = false;
		// Resetting to zero means getCurrZoom reads 0 until the first computeZoom call.
		this.mCurrentZoom = 0f;
	}

	/**
	 * 現在のズーム量を計算します。最後の値を計算した回までは true を返します。
	 */
	public boolean computeZoom() {
		if (this.mFinished) {
			return false;
		}

		long tRTC = SystemClock.elapsedRealtime() - this.mStartRTC;
		if (tRTC >= this.mAnimationDurationMillis) {
			this.mFinished = true;
			this.mCurrentZoom = this.mEndZoom;
			// Returns true on this last step so that the caller still applies the exact end value.
			return true;
		}

		float t = tRTC * 1f / this.mAnimationDurationMillis;
		this.mCurrentZoom = this.mEndZoom * this.mInterpolator.getInterpolation(t);
		return true;
	}

	public float getCurrZoom() {
		return this.mCurrentZoom;
	}

	public int getAnimationDurationMillis() {
		return this.mAnimationDurationMillis;
	}
}
