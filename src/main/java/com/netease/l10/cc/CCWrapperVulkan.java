/*
 * Delivers raw decoded frames to Unity for a Vulkan renderer. The player is set to output raw
 * planes, and its callback records the frame size, stride and orientation and hands the planes to
 * bufferAddress.sendDataToUnity, all under a write lock. Unity brackets its reads with LockVulkan
 * and UnLockVulkan, which hold the read lock, so a frame update cannot overlap a read.
 * GetPreferH264Decoder returns a fixed non-null value, so SetHardwareDecode alone decides
 * MediaCodec use.
 */
package com.netease.l10.cc;

import com.example.addressbuffer.bufferAddress;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCWrapperVulkan extends CCWrapper
{
    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private Lock r = rwl.readLock();
    private Lock w = rwl.writeLock();

    private int vulkanWidth = 0;
    private int vulkanHeight = 0;
    private int vulkanyStride = 0;
    private int vulkanAngle = 0;

    private bufferAddress sendBuffer = new bufferAddress();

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
                m_Player.setMediaCodecEnabled(true);
            }
            m_Player.setDecodeRawData(1);

            IMediaPlayer.OnRawDecodeListener rawDecodeListener = new IMediaPlayer.OnRawDecodeListener() {
                @Override
                public void onRawImageAvailable(ByteBuffer yBuffer, int yStride, ByteBuffer uBuffer, int uStride, ByteBuffer vBuffer, int vStride, int ySize, int uvSize, int imgFmt, int orientation) {
                    w.lock();
                    try
                    {
                        vulkanWidth = ySize;
                        vulkanHeight = uvSize;
                        vulkanyStride = yStride;
                        vulkanAngle = orientation;

                        // The height argument passed on is the callback's uvSize value.
                        sendBuffer.sendDataToUnity(yBuffer, uBuffer, vBuffer, vulkanyStride, vulkanHeight);

                    } catch (Exception e)
                    {  }
                    finally
                    {  w.unlock(); }
                }
            };
            m_Player.setRawDecoderListener(rawDecodeListener);

            AddListener();
        }
    }

    public int
    GetVideoWidth()
    {
        if (m_Player == null){
            return 0;
        }
        // Returns the last width reported by the decode callback, or 0 before the first frame.
        return vulkanWidth;
    }

    public int
    GetVideoHeight()
    {
        if (m_Player == null){
            return 0;
        }
        return vulkanHeight;
    }

    public void
    LockVulkan()
    {
        // While held, the decode callback waits in w.lock(). Each call must be paired with
        // UnLockVulkan on the same thread, or unlocking throws IllegalMonitorStateException.
        r.lock();
    }

    public void
    UnLockVulkan()
    {
        r.unlock();
    }

    public int GetVideoYStride(){
        // Read without the lock, so the stride and angle match the frame only between LockVulkan
        // and UnLockVulkan.
        return vulkanyStride;
    }

    public int GetVideoAngle(){
        return vulkanAngle;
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
    protected String
    GetPreferH264Decoder()
    {
        // Always non-null, so GetHardwareDecode reduces to the stored flag.
        return "success";
    }
};
