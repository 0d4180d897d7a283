/*
 * A self-reposting Runnable moves a gradient shader across a libView's paint. start attaches a
 * view and begins the loop, stop ends it and removes the shader, and release ends it for good.
 */
package com.smart.mobile.lin.anim;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.Handler;

import com.smart.mobile.lin.text.libView;

/** Moves a light band across the slide text, left to right, while started. */
public class TextAnimator {

    private static final long FRAME_DELAY = 30;
    private static final float STEP = 0.02f;

    /**
     * Created with no looper argument, so frames run on the thread that builds the animator, and
     * that thread needs a Looper.
     */
    private final Handler handler = new Handler();
    private final Matrix matrix = new Matrix();
    private libView view;
    private LinearGradient highlight;
    /** Where the band is, from 0 (left of the text) to 1 (right of it). */
    private float position;
    private boolean released;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            int width = view.getWidth();
            if (width > 0) {
                if (highlight == null) {
                    int color = view.getCurrentTextColor();
                    // Built once, on the first frame that has a width: a band one third of the
                    // text wide that fades from the text color to white and back.
                    highlight = new LinearGradient(0, 0, width / 3f, 0,
                            new int[]{color, Color.WHITE, color}, null, Shader.TileMode.CLAMP);
                }
                position = position >= 1f ? 0f : position + STEP;
                // For width 300 the band starts at -100, fully left of the text, and ends at 300,
                // fully right of it. A step of 0.02 gives about fifty frames per sweep.
                matrix.setTranslate(position * width * 4 / 3f - width / 3f, 0);
                highlight.setLocalMatrix(matrix);
                view.getPaint().setShader(highlight);
                view.invalidate();
            }
            // Reposts even when the width is 0, so the loop waits for layout.
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    public void start(libView view) {
        if (released) {
            return;
        }
        this.view = view;
        // Removing first keeps a second start from running two loops at double speed.
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    public void stop(libView view) {
        handler.removeCallbacks(frame);
        view.getPaint().setShader(null);
        view.invalidate();
    }

    /** Stops for good: later starts do nothing. */
    public void release() {
        released = true;
        if (view != null) {
            stop(view);
            view = null;
        }
    }
}
