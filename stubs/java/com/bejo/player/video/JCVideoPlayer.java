package com.bejo.player.video;

/**
 * STAND-IN for the app maker's video player (a repackaged JieCaoVideoPlayer), which is not served
 * to this build. No screen of this build creates a player view (videos of custom fields open in
 * an external player), so a player is never playing or full screen here: backPress() never uses
 * up a back press and releaseAllVideos() has nothing to release.
 */
public class JCVideoPlayer {

    /**
     * True when a full-screen player used up the back press.
     */
    public static boolean backPress() {
        return false;
    }

    /**
     * Stops and releases every player.
     */
    public static void releaseAllVideos() {
    }
}
