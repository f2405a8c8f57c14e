// Stand-in for the cocos2d-x engine's Cocos2dxHelper: keeps the OBB state the game publishes.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /** Last state from setGooGleObbState: "0", "-1" or "progress,total,remaining,speed". */
    public static String googleObbState;
    /** How many times resetGoogleObbFile was called. */
    public static int googleObbFileResets;

    public static void setGooGleObbState(String state) {
        googleObbState = state;
    }

    public static void resetGoogleObbFile() {
        googleObbFileResets++;
    }
}
