/*
 * Contract for a touch gesture detector: it takes motion events, reports whether a scale is in
 * progress and sends gestures to an OnGestureListener.
 */
package com.jalvario.schoolinhand.modules.news.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    
    public boolean onTouchEvent(MotionEvent ev);
    
    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
