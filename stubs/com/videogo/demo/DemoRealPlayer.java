// Stand-in for the camera service's demo player: holds the surface it is given, plays nothing.
package com.videogo.demo;

import android.view.SurfaceHolder;

public class DemoRealPlayer {

    private SurfaceHolder surface;

    public void setPlaySurface(SurfaceHolder holder) {
        surface = holder;
    }
}
