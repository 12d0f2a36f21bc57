package com.netease.l33androidplugin;

import android.content.Context;

/**
 * The game's voice helper, made by MainActivity with the application context and handed out by
 * GetVoiceIns.
 */
public class Voice {
    public Voice(Context context) {
    }
}
