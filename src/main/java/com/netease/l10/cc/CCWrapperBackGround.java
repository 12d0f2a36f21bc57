/*
 * Plays video through a CCWrapper whose hardware output goes into an Android SurfaceTexture. That
 * surface is built on a texture id set from outside by SetSurfaceTextureID, and the video can be
 * shown as a background through a VideoFrameUtils fragment. Load creates the player on first use
 * and then plays. InitPlayer attaches a surface only when hardware decode is on and an id was set
 * beforehand. GetScaleAndOffset delegates to the utilities passed to ShowPlayerBackGround. Stop
 * releases the player and then the surface, and Close hides the fragment.
 */
package com.netease.l10.cc;

import android.graphics.SurfaceTexture;

import com.netease.Player.CCPlayerUtilsInterface;
import com.netease.Player.VideoFrameUtils;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCWrapperBackGround extends CCWrapper
{
    private boolean m_FirstGetH264 = true;
    private String m_H264Decoder = null;
    private int m_SurfaceTextureID = -1;
    private SurfaceTexture m_SurfaceTexture = null;
    private VideoFrameUtils m_VideoFrameUtils;
    private CCPlayerUtilsInterface m_CCPlayerUtils;

    @Override
    protected String
    GetPreferH264Decoder()
    {
        // The lookup runs once per instance; later calls return the cached result, a cached null
        // included.
        if(m_FirstGetH264)
        {
            m_H264Decoder = IjkMediaPlayer.getPreferH264Decoder();
            m_FirstGetH264 = false;
        }
        return m_H264Decoder;
    }

    public static boolean
    SupprotHardDecoder()
    {
        // Unlike the instance method, this static check queries the player library on every call.
        return IjkMediaPlayer.getPreferH264Decoder() != null;
    }

    @Override
    public boolean
    Load()
    {
        if(m_Player == null)
        {
            InitPlayer();
        }

        Play();

        // Returns true whatever Play's result; failures show only through IsError.
        return true;
    }

    public void
    Stop()
    {
        // The base releases the player first, and only then is the surface it rendered into
        // released.
        super.Stop();
        if(m_SurfaceTexture != null)
        {
            m_SurfaceTexture.release();
            m_SurfaceTexture = null;
        }
    }

    public void
    Close()
    {
        if(m_VideoFrameUtils != null)
        {
            m_VideoFrameUtils.HideFragment();
            m_VideoFrameUtils = null;
        }
    }

    @Override
    public void
    InitPlayer()
    {
        if(m_Player == null)
        {
            m_Player = new IjkMediaPlayer();
            if(GetHardwareDecode() == false)
                m_Player.setMediaCodecEnabled(false);
            else
            {
                // With no id set, the hardware path creates no surface and does not enable
                // MediaCodec, and UpdateVideoTexture then returns early.
                if(m_SurfaceTextureID != -1) {
                    m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
                    m_Player.setMediaCodecEnabled(true);
                    m_Player.setSurfaceTexture(m_SurfaceTexture);
                }
            }
            AddListener();
        }
    }

    public void
    SetSurfaceTextureID(int a_TextureID)
    {
        m_SurfaceTextureID = a_TextureID;
        // A new GL context brings a new texture, so a player that already has a surface gets one
        // for it.
        if(m_SurfaceTexture != null)
        {
            m_SurfaceTexture.release();
            // A non-null surface exists only alongside a player, because both are created in
            // InitPlayer and cleared in Stop, so m_Player is usable here.
            m_SurfaceTexture = new SurfaceTexture(m_SurfaceTextureID);
            m_Player.setSurfaceTexture(m_SurfaceTexture);
        }
    }

    @Override
    public void
    UpdateVideoTexture()
    {
        // Software decoding has no surface texture to update.
        if(m_SurfaceTexture == null)
            return;
        // Latches the newest decoded frame into the texture; this must run on the thread that owns
        // the GL context of that texture.
        m_SurfaceTexture.updateTexImage();
        float[] mMatrix = new float[16];
        m_SurfaceTexture.getTransformMatrix(mMatrix);
    }

    public void
    ShowPlayerBackGround(CCPlayerUtilsInterface a_CCPlayerUtils)
    {
        m_CCPlayerUtils = a_CCPlayerUtils;
        // The fragment is created once. Later calls only replace the utilities used by
        // GetScaleAndOffset.
        if(m_VideoFrameUtils == null)
        {
            m_VideoFrameUtils = new VideoFrameUtils();
            m_VideoFrameUtils.ShowFragment(this);
        }
    }

    public float[]
    GetScaleAndOffset()
    {
        // Default is scale 1,1 and offset 0,0, used until ShowPlayerBackGround supplies the
        // utilities and while no player exists.
        float ret[] = {1, 1, 0, 0};
        // Scale and offset are recomputed from the current video size on every call.
        if(m_CCPlayerUtils != null && m_Player != null)
            ret = m_CCPlayerUtils.GetScaleAndOffset(m_Player.getVideoWidth(), m_Player.getVideoHeight());
        return ret;
    }
};
