/*
 * Callback contract that receives drag deltas, fling start points with their velocities, and scale
 * factors around a focus point.
 */
package com.jalvario.schoolinhand.modules.news.photoview.gestures;

/**
 * 手势监听器
 * 
 */
public interface OnGestureListener {

	public void onDrag(float dx, float dy);

	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);

}
