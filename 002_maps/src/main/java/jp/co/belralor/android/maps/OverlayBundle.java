/*
 * Holds a map view's overlays in a synchronized list. It draws them in list order and offers touch
 * events to them in reverse order, holding the list's lock for each pass.
 */
package jp.co.belralor.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class OverlayBundle {

	private final List<Overlay> overlays;

	OverlayBundle() {

		overlays = Collections.synchronizedList(new ArrayList<Overlay>());

	}

	void draw(Canvas canvas, MapView mapView) {

		synchronized (overlays) {

			for (Iterator<Overlay> i = overlays.iterator(); i.hasNext();) {

				Overlay overlay = i.next();

				overlay.draw(canvas, mapView);

			}

		}

	}

	boolean onTouchEvent(MotionEvent e, MapView mapView) {

		// The lock is held as in draw, so no other thread changes the list between size and get.
		synchronized (overlays) {

			int size = overlays.size();

			// Going from the end lets the overlay drawn last, on top, see the touch first, and the
			// first one returning true ends the search.
			for (int i = size - 1; i >= 0; i--) {

				Overlay overlay = overlays.get(i);
				
				if (overlay.onTouchEvent(e, mapView)) {
				
					return true;
				
				}

			}

		}

		return false;

	}

	/**
	 * This is the synchronized list itself, so callers who iterate it must lock on it.
	 */
	List<Overlay> getOverlays() {

		return overlays;

	}

}
