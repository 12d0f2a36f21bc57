package com.netease.l10.cc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.example.addressbuffer.bufferAddress;
import com.netease.Player.CCPlayerUtilsInterface;
import com.netease.Player.VideoRender;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCWrapperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private static byte[] box(String type, byte[]... bodies) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] b : bodies) body.write(b);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(body.size() + 8);
        data.writeBytes(type);
        body.writeTo(data);
        return out.toByteArray();
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int v : values) new DataOutputStream(out).writeInt(v);
        return out.toByteArray();
    }

    /** An MP4 header: ftyp, then moov with mvhd (durationMs at timescale 1000) and a video tkhd. */
    private String mp4(String name, int durationMs, int width, int height) throws IOException {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(box("ftyp", "isom".getBytes(), ints(0)));
        out.write(box("moov",
                box("mvhd", ints(0, 0, 0, 1000, durationMs), new byte[80]),
                box("trak", box("tkhd", ints(7, 0, 0, 1, 0, 0), new byte[52], ints(width << 16, height << 16)))));
        out.write(box("mdat", new byte[16]));
        out.close();
        return f.getPath();
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        return msgs;
    }

    /** Keeps the program in use, to see which one a uniform is set on. */
    @Implements(GLES20.class)
    public static class ShadowProgramGLES20 extends ShadowGLES20 {
        static int inUse;
        static int uniformProgram;

        @Implementation
        protected static void glUseProgram(int program) {
            inUse = program;
        }

        @Implementation
        protected static void glUniform4f(int location, float x, float y, float z, float w) {
            uniformProgram = inUse;
        }
    }

    private static void addAvcDecoder() {
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                .setColorFormats(new int[0]).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.decoder")
                .setIsEncoder(false).setCapabilities(caps).build());
    }

    @Test
    public void openGLPlaysFileInSoftware() throws Exception {
        CCWrapperOpenGL player = new CCWrapperOpenGL();
        player.SetInfo(mp4("a.mp4", 120000, 640, 360), "", "", 0, "", "", "", false, "agent/1", false);
        assertTrue(player.Load());
        assertTrue(player.IsPlaying());
        assertFalse(player.IsError());
        assertFalse(player.GetIsMediaCodec());
        assertEquals(120000, player.GetWholeTime());
        assertEquals(640, player.GetVideoWidth());
        assertEquals(360, player.GetVideoHeight());

        player.Pause();
        assertFalse(player.IsPlaying());
        player.Resume();
        assertTrue(player.IsPlaying());
        player.Seek(0.5f);
        assertEquals(60000, player.GetCurrentTime());
        player.SetLoop(true);
        player.SetLoop(false);
        player.SetVolume(0.5f);
        player.SetSpeed(2f);
        player.MuteAudio(true);
        player.MuteAudio(false);
        assertEquals(List.of("setOption enable-accurate-seek=0", "setOnReportStatics", "setAvFormatOption user-agent=agent/1",
                "setMuted 1", "setMuted 0", "setLoopLocalFileNumber 0", "setLoopLocalFileNumber 1", "setVolume 0.5,0.5",
                "setSpeed 2.0", "setMuted 1", "setMuted 0"), logs("IjkMediaPlayer"));

        player.SetUnityTexture(9);
        assertEquals(9, player.GetCurrentTexture());
        player.UpdateVideoTexture();
        player.SetWindowSize();
        assertTrue(logs("EasyMovieTexture").isEmpty());

        player.Stop();
        assertFalse(player.IsPlaying());
        assertFalse(player.GetIsMediaCodec());
        assertEquals(0, player.GetWholeTime());
        assertEquals(-1, player.GetCurrentTexture());
    }

    @Test
    public void openGLErrorsVbrAndRelease() throws Exception {
        CCWrapperOpenGL player = new CCWrapperOpenGL();
        player.Play();
        assertEquals(List.of("播放器没有初始化"), logs("ccplayer"));

        player.SetInfo(tmp.getRoot() + "/missing.mp4", "", "", 0, "", "", "", false, "", false);
        player.Load();
        assertTrue(player.IsError());
        assertFalse(player.IsPlaying());
        assertEquals(List.of("CCPlayer.VideoError()"), logs("UnityPlayer"));
        player.SetInfo("missing.mp4", "", "", 0, "", "", "", false, "", true);
        player.Load();
        assertTrue(player.IsError());

        player.SetInfo(mp4("b.mp4", 3000, 320, 240), "live", "urs", 42L, "sid", "720p", "extra", true, "", false);
        player.Load();
        assertFalse(player.IsError());
        assertEquals("720p,", player.GetVbrList());
        assertEquals("720p", player.GetVbrName());
        assertEquals(3000, player.GetWholeTime());

        player.ClearPlayer();
        assertFalse(player.IsPlaying());
        player.Load();
        player.SetManagerID(3);
        player.Destroy();
        assertEquals(2, logs("IjkMediaPlayer").stream().filter(m -> m.equals("release")).count());
        assertEquals(List.of("Destroy 3"), logs("EasyMovieTexture"));
        assertEquals("", player.GetVbrName());
    }

    @Test
    public void openGLHardwareDrawsIntoUnityTexture() throws Exception {
        addAvcDecoder();
        CCWrapperOpenGL player = new CCWrapperOpenGL();
        player.SetInfo(mp4("c.mp4", 1000, 1280, 720), "", "", 0, "", "", "", false, "", false);
        player.Load();
        assertTrue(player.GetHardwareDecode());
        assertTrue(player.GetIsMediaCodec());
        assertTrue(logs("IjkMediaPlayer").contains("setSurfaceTexture"));
        player.SetUnityTexture(5);
        player.SetWindowSize();
        assertEquals(List.of("SetWindowSize 1280x720 texture 5"), logs("EasyMovieTexture"));
        player.UpdateVideoTexture();
        player.SetHardwareDecode(false);
        assertFalse(player.GetHardwareDecode());
        player.Stop();
        assertFalse(player.IsPlaying());
    }

    @Test
    public void vulkanDeliversFramesUnderItsLock() throws Exception {
        final CCWrapperVulkan player = new CCWrapperVulkan();
        player.SetInfo(mp4("d.mp4", 1000, 64, 32), "", "", 0, "", "", "", false, "", false);
        player.Load();
        assertEquals(64, player.GetVideoWidth());
        assertEquals(32, player.GetVideoHeight());
        assertEquals(64, player.GetVideoYStride());
        assertEquals(0, player.GetVideoAngle());
        bufferAddress sent = ReflectionHelpers.getField(player, "sendBuffer");
        assertEquals(64 * 32, sent.y.capacity());
        assertEquals(64, sent.yStride);
        assertEquals(32, sent.height);
        assertEquals((byte) 128, sent.u.get(0));
        assertEquals((byte) 128, sent.v.get(32 * 16 - 1));

        player.SetInfo(mp4("e.mp4", 1000, 16, 8), "", "", 0, "", "", "", false, "", false);
        player.LockVulkan();
        Thread next = new Thread(new Runnable() {
            public void run() {
                player.Load();
            }
        });
        next.start();
        next.join(300);
        assertTrue(next.isAlive());
        assertEquals(64, player.GetVideoWidth());
        player.UnLockVulkan();
        next.join(5000);
        assertEquals(16, player.GetVideoWidth());
        assertEquals(8, player.GetVideoHeight());
    }

    @Test
    @Config(shadows = ShadowProgramGLES20.class)
    public void backGroundShowsRendersAndCloses() throws Exception {
        addAvcDecoder();
        CCWrapperBackGround player = new CCWrapperBackGround();
        player.SetInfo(mp4("f.mp4", 2000, 200, 100), "", "", 0, "", "", "", false, "", false);
        assertArrayEquals(new float[]{1, 1, 0, 0}, player.GetScaleAndOffset(), 0f);
        CCPlayerUtilsInterface utils = new CCPlayerUtilsInterface() {
            public float[] GetScaleAndOffset(int videoWidth, int videoHeight) {
                return new float[]{videoWidth / 100f, videoHeight / 100f, 0.5f, 0.25f};
            }
        };
        player.ShowPlayerBackGround(utils);
        player.ShowPlayerBackGround(utils);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        GLSurfaceView view = (GLSurfaceView) content.getChildAt(0);

        VideoRender render = ReflectionHelpers.getField(view, "mRenderer");
        render.onSurfaceCreated(null, null);
        assertTrue(player.IsPlaying());
        assertTrue(player.GetIsMediaCodec());
        assertArrayEquals(new float[]{2, 1, 0.5f, 0.25f}, player.GetScaleAndOffset(), 0f);
        render.onDrawFrame(null);
        assertEquals((int) ReflectionHelpers.getField(render, "m_Program"), ShadowProgramGLES20.uniformProgram);

        // A new GL context: the player gets a surface for the texture made in it, and the new
        // program gets mainTex.
        int texture = ReflectionHelpers.getField(player, "m_SurfaceTextureID");
        render.onSurfaceCreated(null, null);
        assertNotEquals(texture, (int) ReflectionHelpers.getField(player, "m_SurfaceTextureID"));
        assertEquals(2, logs("IjkMediaPlayer").stream().filter(m -> m.equals("setSurfaceTexture")).count());
        render.onDrawFrame(null);
        assertEquals((int) ReflectionHelpers.getField(render, "m_Program"), ShadowProgramGLES20.uniformProgram);

        player.Stop();
        player.SetHardwareDecode(false);
        render.onSurfaceCreated(null, null);
        assertFalse(player.GetIsMediaCodec());
        render.onDrawFrame(null);

        player.Close();
        for (int i = 0; i < 100 && view.getParent() != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, content.getChildCount());
        assertFalse(player.IsPlaying());
        assertArrayEquals(new float[]{1, 1, 0, 0}, player.GetScaleAndOffset(), 0f);
        assertTrue(logs("IjkMediaPlayer").contains("release"));
    }
}
