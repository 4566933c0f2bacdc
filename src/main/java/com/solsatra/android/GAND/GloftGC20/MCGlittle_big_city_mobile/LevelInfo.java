package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

/**
 * Stands in for a lost class: only the members CityBoard and CityBuilding call.
 */
final class LevelInfo
{
    int[][] bonusTable;
}
