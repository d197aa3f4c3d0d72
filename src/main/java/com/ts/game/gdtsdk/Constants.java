/*
 * Holds the app ID and the placement IDs that the task classes pass to the GDT SDK when they
 * create splash, banner, interstitial, app wall and grid wall ads.
 */
package com.ts.game.gdtsdk;

public class Constants {

    public static final String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";

    public static final String APPID = "YOUR_GDT_APP_ID";

    public static final String BannerPosID = "YOUR_BANNER_POS_ID";
    public static final String InterstitalPosID = "YOUR_INTERSTITIAL_POS_ID";
    public static final String AppWallPosID = "YOUR_APP_WALL_POS_ID";
    public static final String GridAppWallPosID = "YOUR_GRID_APP_WALL_POS_ID";

}
