package com.netease.l33androidplugin;

import android.content.Context;

/**
 * The game's voice helper, made by MainActivity and handed out by GetVoiceIns. It keeps the
 * application context it was made with.
 */
public class Voice {
    private Context mContext;

    public Voice(Context context) {
        mContext = context;
    }
}
