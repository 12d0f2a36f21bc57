package com.example.addressbuffer;

import java.nio.ByteBuffer;

/**
 * Stand-in for the engine-side bridge that hands raw frames to Unity: it keeps the last frame.
 */
public class bufferAddress {
    public ByteBuffer y, u, v;
    public int yStride, height;

    public void sendDataToUnity(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yStride, int height) {
        this.y = y;
        this.u = u;
        this.v = v;
        this.yStride = yStride;
        this.height = height;
    }
}
