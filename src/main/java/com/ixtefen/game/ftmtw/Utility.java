package com.ixtefen.game.ftmtw;

/**
 * Flags shared between the splash in FTMain and the engine's scripts.
 */
public class Utility {
    public static volatile boolean isAbleToUnity;
    public static volatile boolean isHaveFinishVedio;
}
