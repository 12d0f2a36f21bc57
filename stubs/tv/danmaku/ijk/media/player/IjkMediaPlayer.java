/*
 * Both StartPlay forms and StartPlayFromAssets go through open, which zeroes the duration, size
 * and position and returns 0 once the stream opens, even when no MP4 header is found; only a
 * failure to open or close gives MediaPlayer.MEDIA_ERROR_IO and calls the error listener.
 * readMp4Header ends only when a read or skip fails, at the stream's end or at the first short
 * box. Duration is in milliseconds: a timescale of 600 with a duration of 3000 gives 5000.
 * setDecodeRawData(1) and the raw listener must be set before starting for the black frame to go
 * out, and start resumes only an opened source.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the SDK maker's player build; a decoder is a device, so nothing is decoded. It
 * opens the source, reads the duration and video size from an MP4 header, keeps the state that
 * the wrappers set and read back, and logs the rest. With raw decoding on, starting delivers one
 * black I420 frame of the video's size.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    private onGetVbrListListener mVbrListener;
    private OnErrorListener mErrorListener;
    private OnRawDecodeListener mRawListener;
    private int mDecodeRawData = 0;
    private boolean mMediaCodec = false;
    private boolean mOpened = false;
    private boolean mPlaying = false;
    private long mDuration = 0;
    private long mPosition = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mTextureId = 0;
    private String mCurrentVbr = "";

    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains("video/avc")) {
                return info.getName();
            }
        }
        return null;
    }

    public int StartPlay(String url) {
        try {
            return open(url.contains("://") ? new URL(url).openStream() : new FileInputStream(url));
        } catch (IOException e) {
            return fail(e);
        }
    }

    public int StartPlayFromAssets(AssetManager assets, String name) {
        try {
            return open(assets.open(name));
        } catch (IOException e) {
            return fail(e);
        }
    }

    public int StartPlay(String url, String src, String urs, long gameUid, String sid, String vbr, String logExtra, boolean isFree) {
        mCurrentVbr = vbr;
        if (mVbrListener != null) {
            mVbrListener.setVbrList(Arrays.asList(vbr), vbr);
        }
        return StartPlay(url);
    }

    private int fail(IOException e) {
        Log.e(TAG, "open failed: " + e);
        mOpened = false;
        mPlaying = false;
        if (mErrorListener != null) {
            mErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_IO, 0);
        }
        return MediaPlayer.MEDIA_ERROR_IO;
    }

    private int open(InputStream in) throws IOException {
        mDuration = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mPosition = 0;
        try {
            readMp4Header(new DataInputStream(in));
        } catch (IOException e) {
            // Not an MP4, or its header ends early: what was read stays.
        } finally {
            in.close();
        }
        mOpened = true;
        mPlaying = true;
        if (mDecodeRawData == 1 && mRawListener != null) {
            deliverBlackFrame();
        }
        return 0;
    }

    /**
     * Walks the boxes, entering moov and trak: mvhd gives the duration, the first tkhd with a
     * size gives the video's width and height (16.16 fixed point).
     */
    private void readMp4Header(DataInputStream in) throws IOException {
        while (true) {
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long body = size - 8;
            if (size == 1) {
                body = in.readLong() - 16;
            }
            if (type.equals("moov") || type.equals("trak")) {
                continue;
            }
            if (type.equals("mvhd")) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                mDuration = timescale == 0 ? 0 : duration * 1000 / timescale;
                body -= version == 1 ? 32 : 20;
            } else if (type.equals("tkhd") && mVideoWidth == 0) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 32 : 20);
                in.skipBytes(52);
                mVideoWidth = in.readInt() >>> 16;
                mVideoHeight = in.readInt() >>> 16;
                body -= version == 1 ? 96 : 84;
            }
            while (body > 0) {
                long skipped = in.skip(body);
                if (skipped <= 0) throw new IOException("end of header");
                body -= skipped;
            }
        }
    }

    private void deliverBlackFrame() {
        int w = mVideoWidth, h = mVideoHeight;
        ByteBuffer y = ByteBuffer.allocateDirect(w * h);
        ByteBuffer u = ByteBuffer.allocateDirect(w / 2 * (h / 2));
        ByteBuffer v = ByteBuffer.allocateDirect(w / 2 * (h / 2));
        while (u.hasRemaining()) {
            u.put((byte) 128);
            v.put((byte) 128);
        }
        u.flip();
        v.flip();
        mRawListener.onRawImageAvailable(y, w, u, w / 2, v, w / 2, w, h, ImageFormat.YUV_420_888, 0);
    }

    public int getVideoWidth() { return mVideoWidth; }

    public int getVideoHeight() { return mVideoHeight; }

    public long getDuration() { return mDuration; }

    public long getCurrentPosition() { return mPosition; }

    public void seekTo(long msec) { mPosition = Math.max(0, Math.min(msec, mDuration)); }

    public boolean isPlaying() { return mPlaying; }

    public void start() { mPlaying = mOpened; }

    public void pause() { mPlaying = false; }

    public void stop() { mPlaying = false; }

    public void stopPlay() {
        mPlaying = false;
        mOpened = false;
        mPosition = 0;
    }

    public void release() {
        stopPlay();
        Log.i(TAG, "release");
    }

    public void setMuted(int muted) { Log.i(TAG, "setMuted " + muted); }

    public void setVolume(float left, float right) { Log.i(TAG, "setVolume " + left + "," + right); }

    public void setSpeed(float speed) { Log.i(TAG, "setSpeed " + speed); }

    public void setLoopLocalFileNumber(int number) { Log.i(TAG, "setLoopLocalFileNumber " + number); }

    public void setAvFormatOption(String name, String value) { Log.i(TAG, "setAvFormatOption " + name + "=" + value); }

    public void setOption(int category, String name, long value) { Log.i(TAG, "setOption " + name + "=" + value); }

    public void setMediaCodecEnabled(boolean enabled) { mMediaCodec = enabled; }

    public boolean isMediaCodec() { return mMediaCodec; }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) { Log.i(TAG, "setSurfaceTexture"); }

    public void setTextureId(int textureId) { mTextureId = textureId; }

    public int getTextureName() { return mTextureId; }

    public String getCurrentPlayVbr() { return mCurrentVbr; }

    public void setDecodeRawData(int decodeRawData) { mDecodeRawData = decodeRawData; }

    public void setRawDecoderListener(OnRawDecodeListener listener) { mRawListener = listener; }

    public void setOnReportStatics(Context context, onReportStatics listener) { Log.i(TAG, "setOnReportStatics"); }

    public void setOnGetVbrListListener(onGetVbrListListener listener) { mVbrListener = listener; }

    public void setOnErrorListener(OnErrorListener listener) { mErrorListener = listener; }

    /** The frame would be decoded into the texture here; this stand-in has nothing to decode. */
    public void updateTextureContent() { }
}
