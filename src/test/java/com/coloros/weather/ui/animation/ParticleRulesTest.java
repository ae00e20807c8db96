/*
 * Checks the animation particles' motion rules by stepping their actors directly, without drawing
 * anything. Each updateState call advances an Actor's ActorState by one frame. The tests read
 * position, alpha and scale to check spawn bands, drift direction, lifetimes and respawns. The
 * meteor test also advances the fake system clock to release its relaunch, and the last test
 * checks the shared math helpers' ranges.
 */
package com.coloros.weather.ui.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.coloros.weather.ui.animation.effect.MeteorEffect;
import com.coloros.weather.ui.animation.math.CubicBezier;
import com.coloros.weather.ui.animation.math.PerlinNoise;
import com.coloros.weather.ui.animation.math.RandomUtils;
import com.coloros.weather.ui.animation.math.ScaleUtils;
import com.coloros.weather.ui.animation.math.Vec2;
import com.coloros.weather.ui.animation.rain.RainGroup;
import com.coloros.weather.ui.animation.rain.Raindrop;
import com.coloros.weather.ui.animation.sand.SandParticle;
import com.coloros.weather.ui.animation.scene.Actor;
import com.coloros.weather.ui.animation.snow.SnowParticle;
import com.coloros.weather.ui.animation.storm.ThunderstormEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ParticleRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void inBand(String what, float value, float min, float max) {
        // Half-open check: min passes and max fails; the message names the value and the band.
        assertTrue(what + " " + value + " not in [" + min + ", " + max + ")", value >= min && value < max);
    }

    /** Steps until the particle's y jumps back up (a respawn, not a noise nudge) and returns the step count. */
    private static int stepsToRespawn(Actor actor, int limit) {
        // The same state object is updated in place and read after each step; -1 means limit steps
        // passed with no respawn.
        Actor.ActorState s = actor.getState();
        for (int step = 1; step <= limit; step++) {
            float y = s.position.y;
            actor.updateState(s);
            inBand("alpha", s.alpha, 0f, 2.5501f);
            if (s.position.y < y - 50) {
                return step;
            }
        }
        return -1;
    }

    @Test
    public void raindropsFallStaggeredAndRespawnInTheBandAnchoredToTheRightEdge() {
        // Raindrop 0 starts fully transparent.
        Raindrop first = new Raindrop(app, 0, 720, 1200);
        assertEquals(0f, first.getState().alpha, 0f);
        // 26 steps for a 1040 ms life is 40 ms a step. Index 5 has 875 ms left, or 21.875 steps,
        // so it respawns on step 22.
        assertEquals(26, stepsToRespawn(first, 100));
        // index 5 starts 165 ms into its 1040 ms life
        assertEquals(22, stepsToRespawn(new Raindrop(app, 5, 720, 1200), 100));
        Vec2 spawn = first.getState().position;
        // For a 720-wide view the spawn band is 438+720-1080 = 78 up to 1200+720-1080 = 840, and y
        // spawns within the top 180.
        inBand("x", spawn.x, 3 * 146 + 720 - 1080, 3 * 400 + 720 - 1080);
        inBand("y", spawn.y, 0, 180);
        // After the first respawn the period is again 26 steps, so the stagger only shifts the
        // first life.
        assertEquals(26, stepsToRespawn(first, 100));
    }

    @Test
    public void snowAndSandLiveTheirLifetimeThenRespawnAtTheirEdge() {
        // In a 1080-wide view flakes spawn at x in [600, 1200), partly past the right edge, and
        // move left on each step.
        SnowParticle flake = new SnowParticle(app, 0, 1080, 1800);
        float x0 = flake.getState().position.x;
        inBand("flake x", x0, 600, 1200);
        flake.updateState(flake.getState());
        assertTrue("drifts left", flake.getState().position.x < x0);
        // A flake lives 135 to 150 steps and then respawns at y = -9, just above the top.
        inBand("flake life", stepsToRespawn(flake, 200), 135, 151);
        assertEquals(-9f, flake.getState().position.y, 0f);

        // The grain starts at x = 120 with y in [108, 510) and moves right by 3.08 to 3.97 on each
        // of 174 steps. The 175th step puts it back at x = 120 with alpha 0.
        SandParticle grain = new SandParticle(app, 1080, 1800, 0);
        assertEquals(120f, grain.getState().position.x, 0f);
        inBand("grain y", grain.getState().position.y, 108, 510);
        Actor.ActorState s = grain.getState();
        for (int i = 1; i < 175; i++) {
            float x = s.position.x;
            grain.updateState(s);
            inBand("grain step", s.position.x - x, 3.08f, 3.97f);
        }
        grain.updateState(s);
        assertEquals(120f, s.position.x, 0f);
        assertEquals(0f, s.alpha, 0f);
    }

    @Test
    public void cloudsWrapBehindTheirPartnerAndMeteorsRelaunchOnlyAfterTheirInterval() {
        RainGroup group = new RainGroup(app, 1080, 1800, false, false);
        float w = group.getChildren().get(0).getState().bitmap.getWidth();
        // Each frame updates every cloud and then the group. Over 1000 frames every cloud's x
        // stays between one bitmap width to the left, less the 5-unit step, and one width to the
        // right.
        for (int frame = 0; frame < 1000; frame++) {
            for (Actor cloud : group.getChildren()) {
                cloud.updateState(cloud.getState());
            }
            group.updateState(group.getState());
            if (frame == 0) {
                assertEquals("drifts 5 left a frame", -5f, group.getChildren().get(0).getState().position.x, 0f);
            }
            for (Actor cloud : group.getChildren()) {
                inBand("cloud x", cloud.getState().position.x, -w - 5, w + 1);
            }
        }

        // The meteor launches at x in [648, 1134). After 200 frames it has left to the left with
        // scaleY 0, and only a 4001 ms clock advance lets it relaunch in the same band.
        MeteorEffect meteor = new MeteorEffect(app, 1080, 1800);
        Actor.ActorState s = meteor.getState();
        inBand("meteor x", s.position.x, 0.6f * 1080, 1.05f * 1080);
        for (int i = 0; i < 200; i++) {
            meteor.updateState(s);
        }
        assertTrue("left the screen, waits for its interval", s.position.x < 0);
        assertEquals("shrunk away", 0f, s.scaleY, 0f);
        ShadowSystemClock.advanceBy(Duration.ofMillis(4001));
        meteor.updateState(s);
        inBand("relaunched x", s.position.x, 0.6f * 1080, 1.05f * 1080);
    }

    @Test
    public void lightningStaysDarkThenFlashesEvery8600Ms() {
        ThunderstormEffect storm = new ThunderstormEffect(app, 1080);
        Actor.ActorState s = storm.getState();
        float peak = 0;
        // Frames 1–25 are dark and 26–65 go unchecked as the first flash. Frames 66–240 are dark
        // again, and 241–250 must reach alpha above 1.5: a 215-frame cycle, which at 40 ms a frame
        // is the 8600 ms in the name.
        for (int frame = 1; frame <= 25 + 215 + 10; frame++) {
            storm.updateState(s);
            if (frame <= 25 || (frame > 25 + 40 && frame <= 25 + 215)) {
                assertEquals("frame " + frame, 0f, s.alpha, 0f);
            } else if (frame > 25 + 215) {
                peak = Math.max(peak, s.alpha);
            }
        }
        assertTrue("flashes again after the wrap: " + peak, peak > 1.5f);
    }

    @Test
    public void mathHelpersKeepTheirRanges() {
        CubicBezier ease = new CubicBezier(0.42, 0, 0.58, 1);
        for (double x = 0; x <= 1; x += 0.05) {
            // Solving for x and then sampling must round-trip within 1e-4 at every 0.05 step from
            // 0 to 1.
            assertEquals(x, ease.sampleX(ease.solveForX(x, 1e-4)), 1e-4);
        }
        PerlinNoise noise = new PerlinNoise();
        for (int i = 0; i < 200; i++) {
            float x = RandomUtils.nextFloatInRange(-500f, 1500f);
            float y = RandomUtils.nextFloatInRange(-500f, 1500f);
            double n = noise.octaveNoise(x, y);
            // Noise is the same each time for a given point; nextIntInRange(0, 3) never returns 3.
            assertEquals(n, noise.octaveNoise(x, y), 0);
            assertTrue(Math.abs(n) <= 1.875);
            inBand("x", x, -500f, 1500f);
            inBand("int", RandomUtils.nextIntInRange(0, 3), 0, 3);
        }
        assertEquals(298, ScaleUtils.scaleToWidth(new Vec2(720, 1280), 448));
        assertEquals(2, ScaleUtils.designScaleOf(540));
    }
}
