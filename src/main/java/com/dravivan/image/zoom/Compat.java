/*
 * Posts a runnable after about one 60 fps frame; 1000 / 60 truncates to 16 ms.
 */
package com.dravivan.image.zoom;

import android.view.View;

/**
 * Compatibility methods
 */
public class Compat {

    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
