/*
 * A live wallpaper that paints a fixed message in white, centred on a black background, and
 * repaints it about every 100 ms while visible. Each engine owns a Handler and a Runnable. Each
 * call to draw paints one frame and then, if the visibility flag is set, posts itself again, so
 * the handler drives the loop. Visibility changes start or stop the loop, and surface destruction
 * or engine teardown clears the flag and any pending post.
 */
package us.zennora.password.hack.uk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class MyWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * The engine that manages wallpaper tasks.
     */
    final class WallpaperEngine extends Engine {

        // Whether the wallpaper is currently visible
        private boolean visible = false;

        /**
         * Bound to the looper of the thread that builds the engine, so drawTask runs on that
         * thread.
         */
        private final Handler handler = new Handler();

        // Task to perform the drawing operations
        private final Runnable drawTask = new Runnable() {
            public final void run() {
                draw();
            }
        };

        /**
         * Default constructor.
         */
        private WallpaperEngine() {
            super();
        }

        /**
         * Draw to the surface
         */
        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                // lockCanvas can return null when the surface is not ready, and that frame is then
                // skipped.
                canvas = holder.lockCanvas();

                if (canvas != null) {
                    Paint textPaint = new Paint();
                    String text = "WIFI PASSWORD HACK LIVE WALLPAPER WORK IN PROGRESS SORRY, NOT AVAILABLE FOR NOW";

                    // Center the text
                    textPaint.setTextSize(20f);
                    textPaint.setAntiAlias(true);
                    // Half the text width, truncated to int. On a 1080 px wide canvas with text
                    // 600 px wide, x = 540 - 300 = 240.
                    int width = (int) textPaint.measureText(text, 0, text.length()) / 2;
                    int x = canvas.getWidth() / 2 - width;
                    // y is the text baseline, so the glyphs sit just above the vertical middle.
                    int y = canvas.getHeight() / 2;

                    // Draw the background and text
                    textPaint.setColor(Color.BLACK);
                    // Uses the default fill style, so the whole surface is cleared before the text
                    // is drawn.
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), textPaint);
                    textPaint.setColor(Color.WHITE);
                    canvas.drawText(text, x, y, textPaint);
                }
            } finally {
                // Runs in finally so a locked canvas is posted even if drawing throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Reschedule the task each time it's called.
            handler.removeCallbacks(drawTask);

            // Removing the pending post first keeps at most one draw queued, even when draw is
            // also called directly from visibility or surface changes.
            if (visible) {
                // Set up calling the task again after a certain amount of time.
                final int period = 100;
                handler.postDelayed(drawTask, period);
            }
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            this.visible = visible;

            if (visible) {
                draw();
            } else {
                handler.removeCallbacks(drawTask);
            }
        }

        @Override
        public final void onSurfaceChanged(SurfaceHolder holder,
                                     int format, int width, int height) {
            draw();
        }

        @Override
        public final void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);

            // Clearing the flag stops a draw that is already running from posting itself again.
            visible = false;
            handler.removeCallbacks(drawTask);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();

            visible = false;
            handler.removeCallbacks(drawTask);
        }

    } // end class WallpaperEngine
}
