/*
 * Robolectric tests for MyWallpaperService's engine. They check that the manifest declares the
 * service with the bind-wallpaper permission and wallpaper metadata, that the engine draws a
 * centred message, that it redraws every 100 ms while visible, and that it stops when hidden, when
 * its surface is destroyed or when it is destroyed. ShadowEngine gives the engine a SurfaceHolder
 * whose canvas draws into a Bitmap and counts each posted frame. The bitmap field initializer
 * calls surface(), which resets both static values before every test, and idle() advances the main
 * looper by one redraw period.
 */
package us.zennora.password.hack.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWallpaperServiceTest.ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {

    /** Robolectric has no window surface: this hands the engine one that draws into a Bitmap. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        /**
         * Static because Robolectric creates the shadow instance itself; setting it to null makes
         * lockCanvas return null, as if the surface were not ready.
         */
        static Canvas canvas;
        /**
         * Each unlockCanvasAndPost call counts one posted frame.
         */
        static int unlocks;

        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                        // Every other SurfaceHolder method called through the proxy does nothing
                        // and returns null.
                        unlocks += method.getName().equals("unlockCanvasAndPost") ? 1 : 0;
                        return method.getName().equals("lockCanvas") ? canvas : null;
                    });
        }
    }

    private final WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
    /**
     * JUnit builds a new instance per test, so each test starts with a fresh 1200x100 surface and
     * a zero frame count.
     */
    private Bitmap bitmap = surface(1200, 100);

    private static Bitmap surface(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ShadowEngine.canvas = new Canvas(bitmap);
        ShadowEngine.unlocks = 0;
        return bitmap;
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within 100 ms, which is enough for one
        // scheduled redraw and no more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void assertCentredMessage() {
        // left starts at w and right at 0, so the first non-black pixel sets both; the scan is
        // row-major, so bottom ends as the lowest row with a non-black pixel.
        int w = bitmap.getWidth(), left = w, right = 0, bottom = 0, white = 0;
        for (int i = 0; i < w * bitmap.getHeight(); i++) {
            int pixel = bitmap.getPixel(i % w, i / w);
            // Any non-black pixel counts as drawn, so the background must be pure black or left
            // would fall to 0.
            if (pixel != Color.BLACK) {
                white += pixel == Color.WHITE ? 1 : 0;
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
                bottom = i / w;
            }
        }
        // Needs some pure white, a left margin, a width over half the surface and a centre within
        // 3 px; for example w=1200, left=300, right=897 gives a sum of 1197, which is 3 off and
        // passes.
        assertTrue(white > 0 && left > 0 && right - left > w / 2 && Math.abs(left + right - w) <= 6);
        // For height 100, the lowest drawn row must lie between 44 and 56.
        assertTrue(Math.abs(bottom - bitmap.getHeight() / 2) <= 6);
    }

    @Test
    public void visibleEngineFromTheManifestDrawsTheCentredMessageEvery100Ms() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage("us.zennora.password.hack.uk");
        var service = pm.resolveService(intent, PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(MyWallpaperService.class.getName(), service.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, service.permission);
        assertNotNull(service.loadXmlMetaData(pm, WallpaperService.SERVICE_META_DATA));

        engine.onVisibilityChanged(true);
        // Becoming visible draws one frame at once.
        assertEquals(1, ShadowEngine.unlocks);
        assertCentredMessage();
        idle();
        assertEquals(2, ShadowEngine.unlocks);
    }

    @Test
    public void hiddenSurfaceDestroyedAndEngineDestroyedEachStopTheRedraws() {
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        idle();
        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(null);
        idle();
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        idle();
        // Each of the three times the engine is shown, it posts one frame; if every stop works,
        // the idles add nothing and the total is 3.
        assertEquals(3, ShadowEngine.unlocks);
    }

    @Test
    public void newSurfaceSizeIsRedrawnAtOnceCentredButNotRepeatedWhileHidden() {
        bitmap = surface(1000, 60);
        // The engine was never made visible, so the size change draws once but schedules no
        // repeat.
        engine.onSurfaceChanged(null, 0, 1000, 60);
        assertCentredMessage();
        idle();
        assertEquals(1, ShadowEngine.unlocks);
    }

    @Test
    public void surfaceNotReadyIsNeitherDrawnNorUnlocked() {
        // lockCanvas now returns null, so the engine must neither draw nor call
        // unlockCanvasAndPost.
        ShadowEngine.canvas = null;
        engine.onVisibilityChanged(true);
        idle();
        assertEquals(0, ShadowEngine.unlocks);
    }
}
