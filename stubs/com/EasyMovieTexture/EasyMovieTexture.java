package com.EasyMovieTexture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

/**
 * Stand-in for the base class of the engine's movie-texture asset, a renderer. It makes the
 * external texture that a decoder draws into and keeps its manager id; it draws nothing.
 */
public class EasyMovieTexture {
    private static final String TAG = "EasyMovieTexture";
    protected int m_iNativeMgrID = 0;

    public boolean Load() { return false; }

    public void UnLoad() { Log.i(TAG, "UnLoad"); }

    public void Destroy() { Log.i(TAG, "Destroy " + m_iNativeMgrID); }

    public void Pause() { }

    public void Stop() { }

    public void SetVolume(float volume) { }

    public void SetSpeed(float speed) { }

    public void UpdateVideoTexture() { }

    public void SetUnityTexture(int texture) { }

    public void SetWindowSize() { }

    public void SetWindowSize(int width, int height, int unityTextureId, boolean rgba) {
        Log.i(TAG, "SetWindowSize " + width + "x" + height + " texture " + unityTextureId);
    }

    public void SetManagerID(int id) { m_iNativeMgrID = id; }

    public int InitExtTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        return textures[0];
    }

    /** The renderer would draw the external texture into the Unity texture here. */
    public void RenderScene(float[] matrix, int externalTextureId, int unityTextureId) { }
}
