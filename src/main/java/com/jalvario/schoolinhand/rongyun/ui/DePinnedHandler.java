/*
 * Callback that receives a pinned view for the implementer to handle.
 */
package com.jalvario.schoolinhand.rongyun.ui;

import android.view.View;

public interface DePinnedHandler {
    void handlerPinnedView(View view);
}
