/*
 * Renders WeatherAnimationView into a 1080x1800 bitmap with native graphics and checks, for each
 * weather kind, that SceneFactory's scene draws its foreground band and keeps moving. A scene is
 * recognised by the pixel at (1, 1700), compared with the top-left pixel of the expected
 * foreground drawable. The @Before hook installs a new SceneFactory through reflection, because
 * getInstance keeps one per process and cached scenes would carry their state between tests.
 */
package com.coloros.weather.ui.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.coloros.weather.R;
import com.coloros.weather.ui.animation.scene.Scene;
import com.coloros.weather.ui.animation.scene.SceneFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherAnimationViewTest {

    // The building band each kind's scene lays over its actors, bottom-anchored at SceneFactory's
    // default height of 1800; kind 15 and unknown kinds take the cloudy day scene.
    private static final int[] FOREGROUND = {0, R.drawable.sun_day_foregroud,
            R.drawable.cloudy_day_foregroud, R.drawable.sun_night_foregroud,
            R.drawable.cloudy_night_foregroud, R.drawable.overcast_foregroud,
            R.drawable.light_rain_foreground, R.drawable.light_rain_foreground,
            R.drawable.heavy_rain_foreground, R.drawable.rain_foreground, R.drawable.rain_foreground,
            R.drawable.snow_foregroud, R.drawable.snow_foregroud, R.drawable.fog_foreground,
            R.drawable.sandstorm_foregroud, R.drawable.cloudy_day_foregroud,
            R.drawable.light_rain_foreground};

    private final WeatherAnimationView view = new WeatherAnimationView(RuntimeEnvironment.getApplication());
    /**
     * The frame matches SceneFactory's default height, so the pixel at (1, 1700) falls inside the
     * bottom-anchored foreground.
     */
    private final Bitmap frame = Bitmap.createBitmap(1080, 1800, Bitmap.Config.ARGB_8888);

    /** The factory caches its scenes for the process: start from a fresh one as a new process does. */
    @Before
    public void freshFactory() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = SceneFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static instance field to a factory built through its declared constructor;
        // renaming that field breaks this hook.
        instance.set(null, SceneFactory.class.getDeclaredConstructor().newInstance());
    }

    private Bitmap drawFrames(int count) {
        Canvas canvas = new Canvas(frame);
        for (int i = 0; i < count; i++) {
            // Clearing before each draw stops one frame's pixels from showing through the next;
            // only the last of count frames is copied out.
            frame.eraseColor(0);
            view.draw(canvas);
        }
        return frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static int colourOf(int resId) {
        // Decodes the drawable and takes its top-left pixel as the colour of the foreground band.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resId)
                .getPixel(0, 0);
    }

    @Test
    public void eachKindDrawsItsSceneAndAdvancesFrameByFrame() {
        for (int kind = 1; kind <= 16; kind++) {
            view.setCurrentScene(SceneFactory.getInstance().getScene(kind));
            Bitmap first = drawFrames(1);
            assertEquals("kind " + kind, colourOf(FOREGROUND[kind]), first.getPixel(1, 1700));
            // The first frame is compared with the fifth frame drawn after it, so a scene that
            // never changes fails.
            assertFalse("kind " + kind + " stands still", first.sameAs(drawFrames(5)));
        }
    }

    @Test
    public void kindsWithoutSceneFallBackToCloudyDayAndScenesAreCachedPerKind() {
        SceneFactory factory = SceneFactory.getInstance();
        int cloudy = colourOf(R.drawable.cloudy_day_foregroud);
        // Kinds 0, 15, 17 and -1 each get their own cached scene, distinct from kind 2's, yet all
        // draw the cloudy day foreground.
        for (int kind : new int[]{0, 15, 17, -1}) {
            Scene scene = factory.getScene(kind);
            assertSame(scene, factory.getScene(kind));
            assertNotSame(factory.getScene(2), scene);
            view.setCurrentScene(scene);
            assertEquals("kind " + kind, cloudy, drawFrames(1).getPixel(1, 1700));
        }
    }

    @Test
    public void fullPagerScrollSwitchesToTheNextScene() {
        Scene sunny = SceneFactory.getInstance().getScene(1);
        Scene snow = SceneFactory.getInstance().getScene(12);
        view.setCurrentScene(sunny);
        view.setNextScene(snow);
        // At half scroll the current scene stays. Only a full scroll of 1f, once drawn, makes the
        // next scene current, and the following frame shows the snow foreground.
        view.setAlphaByPagerScrollXPos(0.5f);
        drawFrames(1);
        assertSame(sunny, view.getCurrentScene());
        view.setAlphaByPagerScrollXPos(1f);
        drawFrames(1);
        assertSame(snow, view.getCurrentScene());
        assertEquals(colourOf(R.drawable.snow_foregroud), drawFrames(1).getPixel(1, 1700));
    }
}
