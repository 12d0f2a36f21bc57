/*
 * Wraps an IjkMediaPlayer behind a playback API for a Unity host, on top of EasyMovieTexture.
 * Subclasses supply GetPreferH264Decoder and create the player in InitPlayer. After creating it,
 * the shown subclasses call AddListener to hook statistics, bitrate-list and error callbacks.
 * SetInfo only stores the source parameters, and Play reads them later, so SetInfo must come
 * first. Play does nothing while no player exists. Nearly every accessor checks m_Player for null
 * and then returns a neutral default (0, -1, false or an empty string). Stop releases and clears
 * the player, so a new InitPlayer is needed before the next Play.
 */
package com.netease.l10.cc;

import android.util.Log;

import com.EasyMovieTexture.EasyMovieTexture;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public abstract class CCWrapper extends EasyMovieTexture
{
    protected IjkMediaPlayer m_Player = null;
    private boolean m_HardwareDecode = true;
    private String m_Agent = "";
    private boolean m_IsFromAssets = false;
    private int m_ErrorCode = 0;
    /**
     * Holds the comma-terminated bitrate list from the player's callback: the list ["a","b"]
     * becomes "a,b,", and a null list becomes "".
     */
    private String m_VbrList = "";
    /**
     * Holds the return code of the last StartPlay call. Any nonzero value makes IsError true; it
     * stays 0 until Play has run.
     */
    private int m_PlayResult = 0;

    public boolean
    GetHardwareDecode()
    {
        // Hardware decoding is reported only when the flag is set and the subclass names a
        // decoder. A null decoder forces false even after SetHardwareDecode(true).
        boolean is_surrport = GetPreferH264Decoder() != null;
        return m_HardwareDecode && is_surrport;
    }

    public void
    SetHardwareDecode(boolean a_bAccelerated)
    {
        m_HardwareDecode = a_bAccelerated;
    }

    @Override
    public void
    Pause()
    {
        if(m_Player != null)
        {
            // Pause also mutes and Resume unmutes, so Resume undoes an earlier MuteAudio(true).
            m_Player.pause();
            m_Player.setMuted(1);
        }
    }

    public void
    Resume()
    {
        if(m_Player != null)
        {
            m_Player.start();
            m_Player.setMuted(0);
        }
    }

    public boolean
    IsPlaying()
    {
        if(m_Player != null)
            return m_Player.isPlaying();

        return false;
    }

    private String m_Url;
    private String m_Src;
    private String m_Urs;
    private long m_GameUid;
    private String m_Sid;
    private String m_StrVbr;
    private String m_StrLogExtraInfo;
    private boolean m_IsFree;

    abstract protected String
    GetPreferH264Decoder();

    public abstract void
    InitPlayer();

    /**
     * Nothing reaches the player here; the values take effect on the next Play.
     */
    public void
    SetInfo(String a_Url, String a_Src, String a_Urs, long a_GameUid, String a_Sid, String a_StrVbr, String a_StrLogExtraInfo, boolean a_IsFree, String a_Agent, boolean a_IsFromAssets)
    {
        m_Url = a_Url;
        m_Src = a_Src;
        m_Urs = a_Urs;
        m_GameUid = a_GameUid;
        m_Sid = a_Sid;
        m_StrVbr = a_StrVbr;
        m_StrLogExtraInfo = a_StrLogExtraInfo;
        m_IsFree = a_IsFree;
        m_Agent = a_Agent;
        m_IsFromAssets = a_IsFromAssets;
    }

    public void
    Play()
    {
        if(m_Player == null)
        {
            Log.d("ccplayer", "播放器没有初始化");
            return;
        }
        // Stops any current playback before a new source starts on the same player.
        if(m_Player.isPlaying())
            m_Player.stop();
        // A non-empty m_Src selects the full StartPlay with source, account, session and bitrate
        // arguments. Otherwise the plain path runs, where only the user agent and the assets flag
        // apply.
        if(m_Src != null && m_Src.length() != 0)
            m_PlayResult = m_Player.StartPlay(m_Url, m_Src, m_Urs, m_GameUid, m_Sid, m_StrVbr, m_StrLogExtraInfo, m_IsFree);
        else
        {
            if( m_Agent != null && m_Agent.length() != 0 ){
                m_Player.setAvFormatOption("user-agent", m_Agent);
            }
            if(m_IsFromAssets) {
                // The URL is passed with the current Unity activity's AssetManager instead of
                // being opened as a network address.
                m_PlayResult = m_Player.StartPlayFromAssets(UnityPlayer.currentActivity.getAssets(), m_Url);
            }else {
                m_PlayResult = m_Player.StartPlay(m_Url);
            }
        }
    }

    public boolean
    IsError()
    {
        if(m_PlayResult != 0)
            return true;
        return false;
    }

    @Override
    public void
    Stop()
    {
        if(m_Player != null)
        {
            // stopPlay runs only while playing, but release and the null assignment always run.
            // Later calls then see no player and return their defaults.
            if(m_Player.isPlaying())
                m_Player.stopPlay();
            m_Player.release();
            m_Player = null;
        }
    }

    protected void
    AddListener()
    {
        if(m_Player != null)
        {
            // Each statistics report sends a GET to the given URL and reads only the status code.
            // Connect and read time out after 10 s and 5 s. Exceptions are printed and not
            // rethrown, and finally always disconnects.
            IMediaPlayer.onReportStatics tempReportStatics = new IMediaPlayer.onReportStatics() {
                @Override
                public void reportHttpStatics(String url) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("GET");
                        connection.setReadTimeout(5000);
                        connection.setConnectTimeout(10000);
                        connection.getResponseCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            };
            m_Player.setOnReportStatics(UnityPlayer.currentActivity, tempReportStatics);
            IMediaPlayer.onGetVbrListListener tempGetVbrListListener = new IMediaPlayer.onGetVbrListListener()
            {
                @Override
                public void setVbrList(List<String> a_StrVbr, String a_CurStr)
                {
                    StringBuilder ret = new StringBuilder("");
                    if (a_StrVbr != null)
                    {
                        for (int i = 0; i < a_StrVbr.size(); i++)
                        {
                            ret.append(a_StrVbr.get(i));
                            ret.append(",");
                        }
                    }

                    // Replaces the whole list on each callback instead of appending to it.
                    m_VbrList = ret.toString();
                }
            };
            m_Player.setOnGetVbrListListener(tempGetVbrListListener);

            IMediaPlayer.OnErrorListener tempErrorListener = new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int error_code, int value1) {
                    // Unity's CCPlayer object gets VideoError with an empty id; the error code and
                    // value are not forwarded.
                    String id = "";
                    UnityPlayer.UnitySendMessage("CCPlayer", "VideoError", id);
                    return false;
                }
            };
            m_Player.setOnErrorListener(tempErrorListener);

        }
    }

    public int
    GetCurrentTexture()
    {
        if (m_Player != null) {
            // Returns -1 when no player exists, so callers can tell that there is no texture.
            return m_Player.getTextureName();
        }
        return -1;
    }

    public String
    GetVbrName()
    {
        if(m_Player != null)
            return m_Player.getCurrentPlayVbr();

        return "";
    }

    public String
    GetVbrList()
    {
        if (m_VbrList == null)
            return "";
        return m_VbrList;
    }

    public void
    SetLoop(boolean a_Loop)
    {
        if (m_Player != null) {
            // Looping passes 0 and non-looping passes 1, so the number is not the boolean cast to
            // an int.
            if (a_Loop) {
                m_Player.setLoopLocalFileNumber(0);
            } else {
                m_Player.setLoopLocalFileNumber(1);
            }
        }
    }

    @Override
    public void
    SetVolume(float a_Volume)
    {
        if(m_Player != null)
            m_Player.setVolume(a_Volume, a_Volume);
    }

    @Override
    public void
    SetSpeed(float a_Speed)
    {
        if(m_Player != null)
        {
            m_Player.setSpeed(a_Speed);
        }
    }

    public void
    Seek(float a_Time)
    {
        // a_Time is a fraction of the duration, not a time: duration 120000 with a_Time 0.25 seeks
        // to 30000, and the cast truncates any remainder.
        if(m_Player != null)
            m_Player.seekTo((long)(m_Player.getDuration() * a_Time));
    }

    public long
    GetCurrentTime()
    {
        // Returns the position in the same units as GetWholeTime, or 0 with no player.
        if(m_Player != null)
            return m_Player.getCurrentPosition();
        return 0;
    }

    public long
    GetWholeTime()
    {
        if(m_Player != null)
            return m_Player.getDuration();
        return 0;
    }

    public int GetVideoWidth()
    {
        if (m_Player == null){
            return 0;
        }
        return m_Player.getVideoWidth();
    }

    public int GetVideoHeight()
    {
        if (m_Player == null){
            return 0;
        }
        return m_Player.getVideoHeight();
    }

    public boolean
    GetIsMediaCodec()
    {
        if(m_Player != null)
            return m_Player.isMediaCodec();
        return false;
    }

    public void
    MuteAudio(boolean a_IsMute)
    {
        if(m_Player != null)
        {
            if (a_IsMute) {
                m_Player.setMuted(1);
            }
            else {
                m_Player.setMuted(0);
            }
        }
    }

};
