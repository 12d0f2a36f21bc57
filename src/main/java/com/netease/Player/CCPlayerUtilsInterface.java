package com.netease.Player;

/**
 * Implemented by Unity's scripts and handed to CCWrapperBackGround.ShowPlayerBackGround: gives
 * the texture coordinates' scale (x, y) and offset (z, w) for a video of the given size.
 */
public interface CCPlayerUtilsInterface {
    float[] GetScaleAndOffset(int videoWidth, int videoHeight);
}
