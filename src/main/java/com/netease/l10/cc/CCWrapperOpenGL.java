/*
 * Renders decoded video into a Unity texture with OpenGL ES. With hardware decode, InitPlayer gets
 * an external texture from InitExtTexture and wraps it in a SurfaceTexture that the player fills.
 * Each UpdateVideoTexture then latches a frame, and RenderScene draws it into the Unity texture
 * set by SetUnityTexture. With software decode, the player is given the Unity texture id and
 * updateTextureContent refreshes it each frame. Stop and ClearPlayer delete the GL texture and
 * release the surface before releasing the player, and Destroy also passes the manager id to the
 * base.
 */
package com.netease.l10.cc;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCWrapperOpenGL extends CCWrapper
{
    private int m_SurfaceTextureID = -1;
    private int m_UnityTextureID = -1;
    private SurfaceTexture m_SurfaceTexture = null;
    private boolean m_FirstGetH264 = true;
    private String m_H264Decoder = null;

    @Override
    protected String
    GetPreferH264Decoder()
    {
        if(m_FirstGetH264)
        {
            m_H264Decoder = IjkMediaPlayer.getPreferH264Decoder();
            m_FirstGetH264 = false;
        }
        return m_H264Decoder;
    }

    public void
    Stop()
    {
        if(m_Player != null)
        {
            // Resetting the id to -1 lets a later InitPlayer create a fresh external texture;
            // glDeleteTextures needs the GL context current on this thread.
            if(m_SurfaceTextureID != -1)
            {
                int textures[] = {m_SurfaceTextureID};
                GLES20.glDeleteTextures(1, textures, 0);
                m_SurfaceTexture.release();
                m_SurfaceTextureID = -1;
            }
        }
        super.Stop();
    }

    @Override
    public void
    InitPlayer()
    {
        if(m_Player == null)
        {
            m_Player = new IjkMediaPlayer();
            // Turns the player's accurate-seek option off.
            m_Player.setOption(4, "enable-accurate-seek", 0L);
                if(GetHardwareDecode() == false)
                    m_Player.setMediaCodecEnabled(false);
                else
                {
                    // A texture is made only when none exists, so repeated InitPlayer calls never
                    // leak an extra one.
                    if(m_SurfaceTextureID == -1) {
                        m_SurfaceTextureID = super.InitExtTexture();
                        m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
                        m_Player.setMediaCodecEnabled(true);
                        m_Player.setSurfaceTexture(m_SurfaceTexture);
                    }
                }
                AddListener();
        }
    }

    @Override
    public int
    GetCurrentTexture()
    {
        if (m_Player != null)
            return m_Player.getTextureName();
        return -1;
    }

    @Override
    public boolean
    Load()
    {
        if(m_Player == null)
            InitPlayer();
        Play();
        return true;
    }

    @Override
    public void
    UpdateVideoTexture()
    {
        if(GetHardwareDecode()) {
            boolean[] depthTestIsEnabled = new boolean[1];
            // The depth-test state is saved and disabled for the draw, then re-enabled only if it
            // was on, so Unity's GL state is left as it was.
            GLES20.glGetBooleanv(GLES20.GL_DEPTH_TEST, depthTestIsEnabled, 0);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // This path needs the surface from a hardware-mode InitPlayer.
            m_SurfaceTexture.updateTexImage();
            float[] mtx = new float[16];
            m_SurfaceTexture.getTransformMatrix(mtx);

            super.RenderScene(mtx, m_SurfaceTextureID, m_UnityTextureID);

            if(depthTestIsEnabled[0])
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
        else
        {
            if(m_Player == null)
                return;
            m_Player.updateTextureContent();
        }
    }

    @Override
    public void
    SetUnityTexture(int texture)
    {
        if(GetHardwareDecode()) {
            // In hardware mode, the base registers the texture and the id is kept for RenderScene
            // and SetWindowSize. In software mode, the id goes straight to the player, which must
            // already exist.
            super.SetUnityTexture(texture);
            m_UnityTextureID = texture;
        }
        else
        {
            m_UnityTextureID = texture;
            m_Player.setTextureId(m_UnityTextureID);
        }
    }

    public void UnLoad()
    {
        super.UnLoad();
    }

    public void Destroy()
    {
        ClearPlayer();
        // The native manager id is handed to the base before its Destroy runs.
        super.SetManagerID(m_iNativeMgrID);
        super.Destroy();
    }

    public void ClearPlayer()
    {
        if(m_SurfaceTextureID != -1)
        {
            int textures[] = {m_SurfaceTextureID};
            GLES20.glDeleteTextures(1, textures, 0);
            m_SurfaceTexture.release();
            m_SurfaceTextureID = -1;
        }

        if (m_Player != null)
        {
            // Unlike CCWrapper.Stop, this calls stop rather than stopPlay before releasing.
            if(m_Player.isPlaying())
                m_Player.stop();
            m_Player.release();
            m_Player = null;
        }
    }

    @Override
    public void SetWindowSize()
    {
        if (GetHardwareDecode()) {
            // Only hardware mode sizes the render window, from the current video dimensions and
            // the Unity texture.
            super.SetWindowSize(GetVideoWidth(), GetVideoHeight(), m_UnityTextureID, true);
        }
    }
};
