/*
 * Builds and caches the animated weather scene for each integer weather code, sized to the width
 * and height held by one shared instance. On a cache miss, getScene dispatches through a switch to
 * a builder. Each builder assembles a GroupScene from an ImageScene background, a LayeredScene
 * overlay loaded with a foreground drawable, and a SparseArray that maps layer numbers to lists of
 * Actor effects. Dimensions are read when a scene is built, so setSize has to come before the
 * first request for a code; a cached scene keeps the size it was built with.
 */
package com.coloros.weather.ui.animation.scene;

import android.util.SparseArray;

import com.coloros.weather.R;
import com.coloros.weather.WeatherApplication;
import com.coloros.weather.ui.animation.effect.GalaxyEffect;
import com.coloros.weather.ui.animation.effect.MeteorEffect;
import com.coloros.weather.ui.animation.effect.SunDayEffect;
import com.coloros.weather.ui.animation.effect.SunHaloEffect;
import com.coloros.weather.ui.animation.effect.SunPulseEffect;
import com.coloros.weather.ui.animation.effect.SunWindowEffect;
import com.coloros.weather.ui.animation.fog.FogBuildingBehind;
import com.coloros.weather.ui.animation.fog.FogBuildingFront;
import com.coloros.weather.ui.animation.fog.FogHalo;
import com.coloros.weather.ui.animation.rain.RainGroup;
import com.coloros.weather.ui.animation.rain.Raindrop;
import com.coloros.weather.ui.animation.sand.SandParticle;
import com.coloros.weather.ui.animation.snow.SnowHalo;
import com.coloros.weather.ui.animation.snow.SnowParticle;
import com.coloros.weather.ui.animation.storm.ThunderstormEffect;
import com.coloros.weather.ui.animation.windmill.WindmillAnimation;

import java.util.ArrayList;

/**
 * Holds the scene cache and the target size for every scene built from here on; callers reach it
 * only through getInstance.
 */
public class SceneFactory {
    /**
     * Default size, 1080 by 1800, used by any build that happens before setSize is called.
     */
    private int width = 1080;
    private int height = 1800;
    /**
     * Created eagerly during class initialisation, so getInstance never returns null and needs no
     * lazy-creation check.
     */
    private static SceneFactory instance = new SceneFactory();
    /**
     * Cache keyed by weather code; 13 is only the starting capacity, and the map grows for further
     * codes. The shown code only adds entries and never removes or replaces them.
     */
    private SparseArray<Scene> scenes = new SparseArray<>(13);

    /**
     * The lock covers only the read of an already built instance; it does not guard the cache or
     * the size fields.
     */
    public static synchronized SceneFactory getInstance() {
        return instance;
    }

    /**
     * Changes only the values passed to later builds; cached scenes are neither cleared nor
     * rebuilt, so call this before the first getScene for a code.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The first request for a code builds the scene and stores it; every later request returns
     * that same Scene object. Unknown codes are cached under their own key, so getScene(15) and
     * getScene(2) each build and keep a separate cloudy-day scene.
     */
    public Scene getScene(int kind) {
        // SparseArray.indexOfKey returns a negative index for a missing key, so any value above -1
        // means the code is already cached.
        if (scenes.indexOfKey(kind) > -1) {
            return scenes.get(kind);
        } else {
            // The new scene is stored before it is read back, so the returned object is always the
            // cached instance.
            scenes.put(kind, createSceneForType(kind));
            return scenes.get(kind);
        }
    }

    // Builds the scene for a weather type code; unknown codes fall back to the cloudy day scene.
    private Scene createSceneForType(int kind) {
        Scene scene;
        // Codes 1 to 14 and 16 have dedicated builders; 15 and every other value take the default
        // branch.
        switch (kind) {
            case 1:
                scene = createSunnyScene();
                break;
            case 2:
                scene = createCloudyDayScene();
                break;
            case 3:
                scene = createSunNightScene();
                break;
            case 4:
                scene = createCloudyNightScene();
                break;
            case 5:
                scene = createOvercastScene();
                break;
            case 6:
                scene = createLightRainScene();
                break;
            case 7:
                scene = createDrizzleScene();
                break;
            case 8:
                scene = createHeavyRainScene();
                break;
            case 9:
                scene = createRainScene();
                break;
            case 10:
                scene = createRainstormScene();
                break;
            case 11:
                scene = createLightSnowScene();
                break;
            case 12:
                scene = createSnowScene();
                break;
            case 13:
                scene = createFogScene();
                break;
            case 14:
                scene = createSandStormScene();
                break;
            case 16:
                scene = createSleetScene();
                break;
            default:
                scene = createCloudyDayScene();
        }
        return scene;

    }

    /**
     * Sunny day: a halo effect goes under key 1 and the sun effect under key 2, one actor each,
     * over the sunny background and foreground.
     */
    private GroupScene createSunnyScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        // Background and overlay are attached to the group first and then loaded through the same
        // local references.
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        // The image is loaded at the factory's current width and height, which is why the size
        // must be set before the build.
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_sun_day, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.sun_day_foregroud, width, height);

        ArrayList<Actor> layerOne = new ArrayList<>();

        layerOne.add(new SunHaloEffect(WeatherApplication.getAppContext(), width, height));
        actorsByLayer.put(1, layerOne);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        layerTwo.add(new SunDayEffect(WeatherApplication.getAppContext(), width, height));
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Clear night: a pulse effect under key 1, eight galaxy effects under key 2, and one meteor
     * under key 3. The window effect goes on the overlay rather than in the layer map.
     */
    private GroupScene createSunNightScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_sun_night, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.sun_night_foregroud, width, height);
        SunWindowEffect sunWindowEffect = new SunWindowEffect(WeatherApplication.getAppContext(), width, height);
        // Attached as the overlay's top actor, so it is driven by the LayeredScene and not by the
        // group's layer map.
        overlay.setTopActor(sunWindowEffect);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        // Each GalaxyEffect receives its index, 0 to 7, as the last constructor argument.
        for (int i = 0; i < 8; i++) {
            layerTwo.add(new GalaxyEffect(WeatherApplication.getAppContext(), width, height, i));
        }
        ArrayList<Actor> layerThree = new ArrayList<>();
        // A loop of one pass, so exactly one MeteorEffect is created.
        for (int i = 0; i < 1; i++) {
            layerThree.add(new MeteorEffect(WeatherApplication.getAppContext(), width, height));
        }
        SunPulseEffect sunPulseEffect = new SunPulseEffect(WeatherApplication.getAppContext(), width, height);
        ArrayList<Actor> layerOne = new ArrayList<>();
        layerOne.add(sunPulseEffect);
        actorsByLayer.put(1, layerOne);
        actorsByLayer.put(2, layerTwo);
        actorsByLayer.put(3, layerThree);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Overcast is built the same way as the cloudy-day scene and differs only in its two
     * drawables.
     */
    private GroupScene createOvercastScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);
        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_overcast, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.overcast_foregroud, width, height);
        ArrayList<Actor> layerOne = new ArrayList<>();
        // Both boolean flags are false here, as in the cloudy-day scene; the cloudy-night scene
        // passes true as the second one.
        RainGroup rainGroup = new RainGroup(WeatherApplication.getAppContext(), width, height, false, false);
        layerOne.add(rainGroup);
        actorsByLayer.put(1, layerOne);
        // Layer 2 is the list returned by getChildren, so the group itself sits in layer 1 and its
        // children sit in layer 2.
        actorsByLayer.put(2, rainGroup.getChildren());
        // The variable is reused for a new list; key 1 still holds the earlier list with the
        // RainGroup, because put stored that list object.
        layerOne = new ArrayList<>();
        layerOne.add(new WindmillAnimation(WeatherApplication.getAppContext(), width, height));
        actorsByLayer.put(3, layerOne);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Also built by the default branch for any unknown code, and each such code gets its own copy.
     */
    private GroupScene createCloudyDayScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);
        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_cloud_day, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.cloudy_day_foregroud, width, height);
        ArrayList<Actor> layerOne = new ArrayList<>();
        RainGroup rainGroup = new RainGroup(WeatherApplication.getAppContext(), width, height, false, false);
        layerOne.add(rainGroup);
        actorsByLayer.put(1, layerOne);
        actorsByLayer.put(2, rainGroup.getChildren());
        layerOne = new ArrayList<>();
        layerOne.add(new WindmillAnimation(WeatherApplication.getAppContext(), width, height));
        actorsByLayer.put(3, layerOne);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Cloudy night keeps the RainGroup and its children under keys 1 and 2 and the windmill under
     * key 3, and adds one meteor under key 4.
     */
    private GroupScene createCloudyNightScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);
        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_cloud_night, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.cloudy_night_foregroud, width, height);
        ArrayList<Actor> layerOne = new ArrayList<>();
        // The second flag is true, the only difference in how the RainGroup is created compared
        // with the day and overcast scenes.
        RainGroup rainGroup = new RainGroup(WeatherApplication.getAppContext(), width, height, false, true);
        layerOne.add(rainGroup);
        actorsByLayer.put(1, layerOne);
        actorsByLayer.put(2, rainGroup.getChildren());
        ArrayList<Actor> layerThree = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            layerThree.add(new MeteorEffect(WeatherApplication.getAppContext(), width, height));
        }
        ArrayList<Actor> layerTwo = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            layerTwo.add(new GalaxyEffect(WeatherApplication.getAppContext(), width, height, i));
        }
        layerOne = new ArrayList<>();
        layerOne.add(new WindmillAnimation(WeatherApplication.getAppContext(), width, height));
        actorsByLayer.put(3, layerOne);
        // The meteor list takes key 4, one above the windmill's key 3.
        actorsByLayer.put(4, layerThree);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Rainstorm adds a thunderstorm effect under key 1 to the 30-drop rain layer. That effect
     * takes only the width, not the height.
     */
    private GroupScene createRainstormScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_rainstorm, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.rain_foreground, width, height);
        ArrayList<Actor> layerOne = new ArrayList<>();
        ThunderstormEffect thunderstormEffect = new ThunderstormEffect(WeatherApplication.getAppContext(), width);
        layerOne.add(thunderstormEffect);
        actorsByLayer.put(1, layerOne);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        // Thirty raindrops, each given its index 0 to 29 as the second constructor argument.
        for (int i = 0; i < 30; i++) {
            layerTwo.add(new Raindrop(WeatherApplication.getAppContext(), i, width, height));
        }
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Plain rain uses the same drawables and drop count as the rainstorm, without the thunder
     * layer, so only key 2 is filled.
     */
    private GroupScene createRainScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_rainstorm, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.rain_foreground, width, height);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            layerTwo.add(new Raindrop(WeatherApplication.getAppContext(), i, width, height));
        }
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Light rain uses 10 drops on the light-rain drawables; only key 2 is populated.
     */
    private GroupScene createLightRainScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_light_rain, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.light_rain_foreground, width, height);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            layerTwo.add(new Raindrop(WeatherApplication.getAppContext(), i, width, height));
        }
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Drizzle shares the light-rain drawables but uses 20 drops, twice the light-rain count.
     */
    private GroupScene createDrizzleScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_light_rain, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.light_rain_foreground, width, height);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            layerTwo.add(new Raindrop(WeatherApplication.getAppContext(), i, width, height));
        }
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Heavy rain has its own drawables and 30 drops, the same count as the rain and rainstorm
     * scenes.
     */
    private GroupScene createHeavyRainScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_heavy_rain, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.heavy_rain_foreground, width, height);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            layerTwo.add(new Raindrop(WeatherApplication.getAppContext(), i, width, height));
        }
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Snow puts one SnowHalo under key 1 and 18 indexed snow particles under key 2.
     */
    private GroupScene createSnowScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_snow, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.snow_foregroud, width, height);
        ArrayList<Actor> layerOne = new ArrayList<>();
        layerOne.add(new SnowHalo(WeatherApplication.getAppContext(), width, height));
        actorsByLayer.put(1, layerOne);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            layerTwo.add(new SnowParticle(WeatherApplication.getAppContext(), i, width, height));
        }
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Light snow matches the snow scene, with the same drawables and halo, but only 10 particles.
     */
    private GroupScene createLightSnowScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_snow, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.snow_foregroud, width, height);
        ArrayList<Actor> layerOne = new ArrayList<>();
        layerOne.add(new SnowHalo(WeatherApplication.getAppContext(), width, height));
        actorsByLayer.put(1, layerOne);
        ArrayList<Actor> layerTwo = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            layerTwo.add(new SnowParticle(WeatherApplication.getAppContext(), i, width, height));
        }
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Sleet reuses the light-rain drawables and mixes two particle kinds. It has no key 1 layer.
     */
    private GroupScene createSleetScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_light_rain, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.light_rain_foreground, width, height);


        // Ten raindrops under key 2, indexed 0 to 9.
        ArrayList<Actor> layerTwo = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            layerTwo.add(new Raindrop(WeatherApplication.getAppContext(), i, width, height));
        }

        actorsByLayer.put(2, layerTwo);

        // Five snow particles under key 3, indexed 0 to 4, so their indices overlap those of the
        // raindrops but they sit in a separate layer.
        ArrayList<Actor> layerThree = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            layerThree.add(new SnowParticle(WeatherApplication.getAppContext(), i, width, height));
        }
        actorsByLayer.put(3, layerThree);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

    /**
     * Fog uses three actors: the front building is attached to the overlay as its back actor, the
     * rear building goes under key 1, and a halo goes under key 2.
     */
    private GroupScene createFogScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_background_fog, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.fog_foreground, width, height);
        // Set as the overlay's back actor, so it is handled by the LayeredScene rather than by the
        // group's layer map.
        overlay.setBackActor(new FogBuildingFront(WeatherApplication.getAppContext(), width, height));

        ArrayList<Actor> layerOne = new ArrayList<>();
        // The final argument is 0 here and for the FogHalo below; this scene creates only one
        // instance of each.
        layerOne.add(new FogBuildingBehind(WeatherApplication.getAppContext(), width, height, 0));
        actorsByLayer.put(1, layerOne);

        ArrayList<Actor> layerTwo = new ArrayList<>();
        layerTwo.add(new FogHalo(WeatherApplication.getAppContext(), width, height, 0));
        actorsByLayer.put(2, layerTwo);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }


    /**
     * Sandstorm has a single layer, key 1, holding seven SandParticle actors.
     */
    private GroupScene createSandStormScene() {
        GroupScene group = new GroupScene();
        ImageScene background = new ImageScene();
        LayeredScene overlay = new LayeredScene();
        group.setOverlay(overlay);
        group.setBackground(background);

        SparseArray<ArrayList<Actor>> actorsByLayer = new SparseArray<>();
        background.loadImage(WeatherApplication.getAppContext(), R.drawable.weather_backgroud_sand_storm, width, height);
        overlay.loadBitmaps(WeatherApplication.getAppContext(), R.drawable.sandstorm_foregroud, width, height);
        ArrayList<Actor> layerOne = new ArrayList<>();
        // Each particle receives its index, 0 to 6, as the last constructor argument, after width
        // and height, unlike Raindrop, which takes the index before them.
        for (int i = 0; i < 7; i++) {
            layerOne.add(new SandParticle(WeatherApplication.getAppContext(), width, height, i));
        }
        actorsByLayer.put(1, layerOne);
        group.setActorsByLayer(actorsByLayer);
        return group;
    }

}
