package com.netease.Player;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.netease.l10.cc.CCWrapperBackGround;
import com.unity3d.player.UnityPlayer;

/**
 * Shows the background player's video in a GLES 3 view behind Unity's view. HideFragment hands the
 * release to the GL thread; VideoRender.Destory calls DestroyAllResFinish when it is done, which
 * removes the view on the UI thread.
 */
public class VideoFrameUtils {
    private GLSurfaceView m_GLSurfaceView;
    private VideoRender m_VideoRender;

    public void ShowFragment(final CCWrapperBackGround player) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_GLSurfaceView = new GLSurfaceView(activity);
                m_GLSurfaceView.setEGLContextClientVersion(3);
                m_VideoRender = new VideoRender(player, VideoFrameUtils.this);
                m_GLSurfaceView.setRenderer(m_VideoRender);
                // Index 0 puts it below the views already there, Unity's among them.
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                content.addView(m_GLSurfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void HideFragment() {
        m_GLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                m_VideoRender.Destory();
            }
        });
    }

    public void DestroyAllResFinish() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) m_GLSurfaceView.getParent();
                if (parent != null) {
                    parent.removeView(m_GLSurfaceView);
                }
            }
        });
    }
}
