/*
 * Turns fling gestures into four directional callbacks. onFling measures the raw screen
 * displacement between the gesture's first and last events, picks the horizontal or the vertical
 * axis, and calls the matching onSwipe method once distance and speed both pass their thresholds.
 * The two horizontal callbacks show a short Toast and the two vertical ones do nothing.
 */
package com.teltemex.erp.utilidades;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.teltemex.erp.AgoraERP;

/**
 * Simple class con los métodos para registar los distintos posibles
 * gestos realizados sobre la pantalla del dispositivo.
 *
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
        try {
			float diffY = e2.getRawY() - e1.getRawY();
			float diffX = e2.getRawX() - e1.getRawX();
			if (Math.abs(diffX) - Math.abs(diffY) > 100) {    // si acaba habiendo más movimiento horizontal que vertical se realiza el swipe horizontal
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                }
            } else {
                // Diagonal moves also land here. For example, dx 200 and dy 150 differ by only 50,
                // so this branch runs and fires onSwipeBottom if dy is over 100 and velocityY is
                // over 100.
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
            }
		} catch (Exception exception) {
		}
		return result;
	}
	public void onSwipeRight() {
		Toast.makeText(AgoraERP.getAppContext(), "Swipe right - startActivity()", Toast.LENGTH_SHORT).show();
	}
	public void onSwipeLeft() {
		Toast.makeText(AgoraERP.getAppContext(), "Swipe left - startActivity()", Toast.LENGTH_SHORT).show();
	}
	public void onSwipeBottom() {
	}
	public void onSwipeTop() {
	}
	@Override
	public boolean onDown(MotionEvent e) {
    	// Claiming the down event lets the detector keep tracking the gesture, so a later fling
    	// can be reported.
    	return true;
	}
}
