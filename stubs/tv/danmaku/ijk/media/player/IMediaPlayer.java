package tv.danmaku.ijk.media.player;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stand-in for the SDK maker's player build: the listener types that the wrappers hand to
 * IjkMediaPlayer.
 */
public interface IMediaPlayer {
    interface onReportStatics {
        void reportHttpStatics(String url);
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> vbrList, String curVbr);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnRawDecodeListener {
        void onRawImageAvailable(ByteBuffer yBuffer, int yStride, ByteBuffer uBuffer, int uStride, ByteBuffer vBuffer, int vStride, int ySize, int uvSize, int imgFmt, int orientation);
    }
}
