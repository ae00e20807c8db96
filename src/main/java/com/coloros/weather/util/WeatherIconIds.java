/*
 * Holds fixed int tables for weather, moon-phase and temperature icons as public static final
 * arrays, with no methods. Each weather array has four slots in the order the class comment gives
 * (day, night, day immediate-swap, night immediate-swap). WeatherIconMapper.iconsByType files each
 * weather array under one weather code from 1 to 41, so a lookup goes from code to array and then
 * to one of slots 0 to 3. The moon-phase and temperature tables are plain lists read by position.
 */
package com.coloros.weather.util;

/**
 * 0：天气现象白天图标 1：天气现象黑夜图标 2：天气现象白天即换用图标 3：天气现象黑夜即换用图标
 */
public class WeatherIconIds {

    /**
     * Key 1 in iconsByType. Together with cloudyIcons it is one of only two weather arrays whose
     * slots 2 and 3 differ from slots 0 and 1. In every other array slot 2 repeats slot 0 and slot
     * 3 repeats slot 1, so choosing the immediate-swap slot changes nothing for those codes.
     */
    public static final int[] sunnyIcons = {
            2130837933,//白天图标显示
            2130837775,//黑夜图标显示
            2130837937,//白天即换用图标显示
            2130837776//黑夜即换用图标显示
    };

    /**
     * Key 2. Like sunnyIcons, all four values differ, so each slot yields its own entry.
     */
    public static final int[] cloudyIcons = {
            2130837517,//白天图标显示
            2130837761,//黑夜图标显示
            2130837519,//白天即换用图标显示
            2130837762//黑夜即换用图标显示
    };

    /**
     * Key 3. Although the name says night, slot 0 still holds a value distinct from slot 1. The
     * array is picked by code, and only the slot decides between day and night.
     */
    public static final int[] cloudyNightIcons = {
            2130837522,//白天图标显示
            2130837764,//黑夜图标显示
            2130837522,//白天即换用图标显示
            2130837764//黑夜即换用图标显示
    };

    /**
     * Key 4. It holds the same four values as rainShowerIcons (key 10) and drizzleIcons (key 26).
     * Each is a separate array literal, so editing one leaves the others unchanged.
     */
    public static final int[] overcastIcons = {
            2130837920,//白天图标显示
            2130837765,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837765//黑夜即换用图标显示
    };

    /**
     * Keys 5 and 6 (this array and rainLightNightIcons) carry identical values. Their day value
     * appears in no other weather array.
     */
    public static final int[] rainLightIcons = {
            2130838003,//白天图标显示
            2130837777,//黑夜图标显示
            2130838003,//白天即换用图标显示
            2130837777//黑夜即换用图标显示
    };

    public static final int[] rainLightNightIcons = {
            2130838003,//白天图标显示
            2130837777,//黑夜图标显示
            2130838003,//白天即换用图标显示
            2130837777//黑夜即换用图标显示
    };

    /**
     * Keys 7, 8 and 9 share slot 0 with overcastIcons and differ from each other only in the night
     * slots.
     */
    public static final int[] rainModerateIcons = {
            2130837920,//白天图标显示
            2130837771,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837771//黑夜即换用图标显示
    };

    public static final int[] rainHeavyIcons = {
            2130837920,//白天图标显示
            2130837766,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837766//黑夜即换用图标显示
    };

    /**
     * Key 9. It holds exactly the same four values as hazeIcons (key 25).
     */
    public static final int[] rainStormIcons = {
            2130837920,//白天图标显示
            2130837767,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837767//黑夜即换用图标显示
    };

    public static final int[] rainShowerIcons = {
            2130837920,//白天图标显示
            2130837765,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837765//黑夜即换用图标显示
    };

    /**
     * Keys 11, 12 and 13 all hold the same four values. drizzleNightIcons and both freezing-rain
     * arrays (keys 27 to 29) reuse these values.
     */
    public static final int[] thunderIcons = {
            2130837920,//白天图标显示
            2130837768,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837768//黑夜即换用图标显示
    };

    public static final int[] thunderNightIcons = {
            2130837920,//白天图标显示
            2130837768,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837768//黑夜即换用图标显示
    };

    public static final int[] thunderHailIcons = {
            2130837920,//白天图标显示
            2130837768,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837768//黑夜即换用图标显示
    };

    /**
     * The snow arrays (keys 14 to 18) share one day value, and the night value separates them. The
     * light values recur in lightSnowIcons and sleetNightIcons; the heavy values recur in
     * windyIcons and windyNightIcons.
     */
    public static final int[] snowLightIcons = {
            2130837927,//白天图标显示
            2130837773,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837773//黑夜即换用图标显示
    };

    public static final int[] snowLightNightIcons = {
            2130837927,//白天图标显示
            2130837773,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837773//黑夜即换用图标显示
    };

    public static final int[] snowModerateIcons = {
            2130837927,//白天图标显示
            2130837774,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837774//黑夜即换用图标显示
    };

    public static final int[] snowHeavyIcons = {
            2130837927,//白天图标显示
            2130837772,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837772//黑夜即换用图标显示
    };

    public static final int[] snowHeavyNightIcons = {
            2130837927,//白天图标显示
            2130837772,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837772//黑夜即换用图标显示
    };

    /**
     * Key 19. Its two values recur in tornadoIcons and in all seven fogTypeNN arrays, so codes 19,
     * 33 and 35 to 41 resolve to the same entries.
     */
    public static final int[] sleetIcons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };

    /**
     * Key 20. Unlike the fogTypeNN arrays, it has a night value that no other array uses.
     */
    public static final int[] fogIcons = {
            2130837920,//白天图标显示
            2130837778,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837778//黑夜即换用图标显示
    };

    /**
     * Keys 21 and 22 hold identical values. Keys 23 and 24 reuse the same day value with a
     * different night value.
     */
    public static final int[] sandIcons = {
            2130837924,//白天图标显示
            2130837769,//黑夜图标显示
            2130837924,//白天即换用图标显示
            2130837769//黑夜即换用图标显示
    };

    public static final int[] sandNightIcons = {
            2130837924,//白天图标显示
            2130837769,//黑夜图标显示
            2130837924,//白天即换用图标显示
            2130837769//黑夜即换用图标显示
    };

    public static final int[] dustIcons = {
            2130837924,//白天图标显示
            2130837770,//黑夜图标显示
            2130837924,//白天即换用图标显示
            2130837770//黑夜即换用图标显示
    };

    public static final int[] dustNightIcons = {
            2130837924,//白天图标显示
            2130837770,//黑夜图标显示
            2130837924,//白天即换用图标显示
            2130837770//黑夜即换用图标显示
    };

    public static final int[] hazeIcons = {
            2130837920,//白天图标显示
            2130837767,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837767//黑夜即换用图标显示
    };

    /**
     * Keys 26 and 27 differ only in the night slots. This array takes the overcastIcons night
     * value, and drizzleNightIcons takes the thunder one.
     */
    public static final int[] drizzleIcons = {
            2130837920,//白天图标显示
            2130837765,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837765//黑夜即换用图标显示
    };

    public static final int[] drizzleNightIcons = {
            2130837920,//白天图标显示
            2130837768,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837768//黑夜即换用图标显示
    };

    public static final int[] freezingRainIcons = {
            2130837920,//白天图标显示
            2130837768,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837768//黑夜即换用图标显示
    };

    public static final int[] freezingRainNightIcons = {
            2130837920,//白天图标显示
            2130837768,//黑夜图标显示
            2130837920,//白天即换用图标显示
            2130837768//黑夜即换用图标显示
    };

    public static final int[] lightSnowIcons = {
            2130837927,//白天图标显示
            2130837773,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837773//黑夜即换用图标显示
    };

    /**
     * Keys 31 and 32 hold the same values as snowHeavyIcons, whatever their names say.
     */
    public static final int[] windyIcons = {
            2130837927,//白天图标显示
            2130837772,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837772//黑夜即换用图标显示
    };

    public static final int[] windyNightIcons = {
            2130837927,//白天图标显示
            2130837772,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837772//黑夜即换用图标显示
    };

    public static final int[] tornadoIcons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };

    /**
     * Key 34. It carries the light-snow values of snowLightIcons, not the values of sleetIcons.
     */
    public static final int[] sleetNightIcons = {
            2130837927,//白天图标显示
            2130837773,//黑夜图标显示
            2130837927,//白天即换用图标显示
            2130837773//黑夜即换用图标显示
    };

    /**
     * fogType35Icons through fogType41Icons are seven separate arrays keyed 35 to 41. Each holds
     * the sleetIcons values.
     */
    public static final int[] fogType35Icons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };

    public static final int[] fogType36Icons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };

    public static final int[] fogType37Icons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };

    public static final int[] fogType38Icons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };

    public static final int[] fogType39Icons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };

    public static final int[] fogType40Icons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };

    public static final int[] fogType41Icons = {
            2130837758,//白天图标显示
            2130837763,//黑夜图标显示
            2130837758,//白天即换用图标显示
            2130837763//黑夜即换用图标显示
    };


    /**
     * Position 0 holds -1, marked 无 (none), so real entries start at position 1. Positions 1 to 45
     * hold 45 entries, several of them repeated. With 46 entries in all, an index above 45 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] moonPhaseIcons = new int[]{-1,//无
            2130837793, 2130837779, 2130837782, 2130837783, 2130837795, 2130837796,
            2130837789, 2130837784, 2130837785, 2130837783, 2130837786, 2130837786, 2130837786, 2130837791, 2130837791,
            2130837792, 2130837790, 2130837790, 2130837781, 2130837784, 2130837787, 2130837787, 2130837788, 2130837788,
            2130837784, 2130837785, 2130837786, 2130837786, 2130837786, 2130837791, 2130837792, 2130837790, 2130837781,
            2130837791, 2130837781, 2130837781, 2130837781, 2130837781, 2130837781, 2130837781, 2130837781, 2130837794,
            2130837780, 2130837940, 2130837941
    };

    /**
     * 56 entries, made of the same four values repeated fourteen times. Entry i therefore always
     * equals entry i % 4; for example, index 9 gives 9 % 4 = 1, the second value.
     */
    public static final int[] tempHighIcons = {2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017,
            2130838009, 2130838012, 2130838014, 2130838017};

    /**
     * Pairs position by position with tempHighIcons. Both arrays are 56 long and repeat with
     * period 4, so the same index can be used in each.
     */
    public static final int[] tempLowIcons = {2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
            2130838008, 2130838011, 2130838013, 2130838016,
    };
}
