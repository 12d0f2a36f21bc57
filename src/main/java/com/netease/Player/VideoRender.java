/*
 * Renders a CCWrapperBackGround player's video frames into a GLSurfaceView with OpenGL ES 3.0.
 * onSurfaceCreated builds the shader program through LoadShader, uploads a full-screen quad into a
 * VAO, VBO and EBO, creates an external OES texture, and passes its id to the player before
 * calling Load. While the player is playing, onDrawFrame refreshes that texture and re-sends the
 * scale and offset uniform when the video size changes, and it draws the quad on every frame that
 * has a player. Destory stops the player, deletes the GL objects and then tells the
 * VideoFrameUtils that cleanup is done.
 */
package com.netease.Player;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES30.*;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.netease.l10.cc.CCWrapperBackGround;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRender implements GLSurfaceView.Renderer {
    private static String TAG = "opengl-demos";
    private static int BYTES_PER_FLOAT = Float.SIZE / Byte.SIZE;
    private static int BYTES_PER_INT = Integer.SIZE / Byte.SIZE;
    /**
     * Each vertex is three position floats followed by two texture floats, a stride of 5 floats
     * (20 bytes). The top vertices get v 0.0 and the bottom vertices get v 1.0.
     */
    private float[] m_Vertices = new float[] {
            // positions          // texture coords
            1f,  1f, 0.0f,   1.0f, 0.0f,
            1f, -1f, 0.0f,   1.0f, 1.0f,
            -1f, -1f, 0.0f,   0.0f, 1.0f,
            -1f,  1f, 0.0f,   0.0f, 0.0f
    };
    /**
     * Triangles 0,1,3 and 1,2,3 share the diagonal from vertex 1 to vertex 3 and cover the quad;
     * the count of 6 in glDrawElements must match this array.
     */
    private int[] m_Indices = {  // Note that we start from 0!
            0, 1, 3,   // 第一个三角形
            1, 2, 3    // 第二个三角形
    };
    private int[] m_Vaos = new int[1];
    private int[] m_Vbos = new int[1];
    private int[] m_Ebos = new int[1];
    private int[] m_TextureObjIds = new int[1];
    private int m_Program;


    /**
     * TexCoord is mainTex.xy times aTexCoord plus mainTex.zw. For example, mainTex (0.5, 1, 0.25,
     * 0) maps u 0..1 to 0.25..0.75 and leaves v as it is.
     */
    private String m_VertextShaderSource =
            "#version 300 es\n" +
            "layout (location = 0) in vec3 aPos;\n" + // 位置变量的属性位置值为 0
            "layout (location = 1) in vec2 aTexCoord;\n" + // 纹理坐标变量的属性位置值为 1
            "uniform vec4 mainTex;\n" +
            "out vec2 TexCoord;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position =vec4(aPos,1.0);\n" +
            "    TexCoord=mainTex.xy*aTexCoord.xy+mainTex.zw;\n" +
            "}\n";

    /**
     * A coordinate outside the open range 0 to 1 gives opaque black, so the part of the quad
     * outside the scaled image shows black bars.
     */
    private String m_FragmentShaderSource =
            "#version 300 es\n" +
            "#extension GL_OES_EGL_image_external_essl3 : require \n" +
            "precision mediump float;\t\t\t\t\t  \t\n" +
            "out vec4 fragColor;\t \t\t\t \t\t  \t\n" +
            "in  vec2 TexCoord;\t \t\t\t \t\t  \t\n" +
            "uniform  samplerExternalOES texture2;\t    \n" +
            "void main()                                  \n" +
            "{                                            \n" +
            "  fragColor=vec4(0,0,0,1);               \n" +
            "  if(TexCoord.x>0.0&&TexCoord.x<1.0&&TexCoord.y>0.0&&TexCoord.y<1.0)              \n" +
            "  fragColor =texture(texture2,TexCoord);\t    \n" +
            "}                                            \n";


    /**
     * These hold the video size whose mainTex was last sent; -1 means nothing has been sent yet.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    private FloatBuffer m_VerticesBuffer = ByteBuffer
            .allocateDirect(m_Vertices.length * BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private IntBuffer m_IndicesBuffer;

    private CCWrapperBackGround m_Player;
    private VideoFrameUtils m_VideoFrameUtils;

    /**
     * The direct buffers are rewound to position 0 so that glBufferData reads the data from the
     * start.
     */
    public VideoRender(CCWrapperBackGround player, VideoFrameUtils videoFrameUtils) {
        m_VerticesBuffer.put(m_Vertices).position(0);
        m_IndicesBuffer = ByteBuffer.allocateDirect(m_Indices.length * BYTES_PER_INT).order(ByteOrder.nativeOrder()).asIntBuffer();
        m_IndicesBuffer.put(m_Indices).position(0);

        m_Player = player;

        m_VideoFrameUtils = videoFrameUtils;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // With a null player no program, buffers or texture are made, and onDrawFrame then only
        // clears.
        if(m_Player != null) {
            // A failed shader comes back as 0 and is not checked here; the link status check below
            // is what stops setup.
            int vertexShader = LoadShader(GL_VERTEX_SHADER, m_VertextShaderSource);
            int fragmentShader = LoadShader(GL_FRAGMENT_SHADER, m_FragmentShaderSource);

            int tmpProgram = glCreateProgram();
            if (tmpProgram == 0) {
                return;
            }

            glAttachShader(tmpProgram, vertexShader);
            glAttachShader(tmpProgram, fragmentShader);

            glLinkProgram(tmpProgram);

            // Once the program is linked, the shaders are only flagged for deletion and the
            // program keeps working.
            glDeleteShader(vertexShader);
            glDeleteShader(fragmentShader);

            int[] params = new int[1];
            glGetProgramiv(tmpProgram, GL_LINK_STATUS, params, 0);
            // On failure m_Program keeps its earlier value, and neither the buffers nor the
            // texture are created, nor is Load called.
            if(params[0] == 0) {
                Log.e(TAG, "tmpProgram linked error");
                Log.e(TAG, glGetProgramInfoLog(tmpProgram));
                glDeleteProgram(tmpProgram);
                return;
            }

            m_Program = tmpProgram;
            // A new program holds no mainTex, so the next playing frame sends it again.
            lastWidth = -1;
            lastHeight = -1;

            // Generate VAO、VBO、EBO
            glGenVertexArrays(1, m_Vaos, 0);
            glGenBuffers(1, m_Vbos, 0);
            glGenBuffers(1, m_Ebos, 0);

            // bind the VAO
            glBindVertexArray(m_Vaos[0]);

            glBindBuffer(GL_ARRAY_BUFFER, m_Vbos[0]);
            glBufferData(GL_ARRAY_BUFFER, m_Vertices.length  * BYTES_PER_FLOAT, m_VerticesBuffer, GL_STATIC_DRAW);

            glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, m_Ebos[0]);
            glBufferData(GL_ELEMENT_ARRAY_BUFFER, m_Indices.length * BYTES_PER_INT, m_IndicesBuffer, GL_STATIC_DRAW);

            // Attribute 0 reads the position at byte offset 0, and attribute 1 reads the texture
            // pair at byte offset 12. Both use the 20-byte stride.
            glVertexAttribPointer(0, 3, GL_FLOAT, false, 5*BYTES_PER_FLOAT, 0);
            glEnableVertexAttribArray(0);

            glVertexAttribPointer(1, 2, GL_FLOAT, false, 5*BYTES_PER_FLOAT, 3*BYTES_PER_FLOAT);
            glEnableVertexAttribArray(1);

            // The element buffer is left bound while the VAO is unbound, so the VAO keeps it for
            // glDrawElements.
            glBindBuffer(GL_ARRAY_BUFFER, 0);
            glBindVertexArray(0);

            // Texture generate: this runs for each new GL context, which holds none of the old ids
            glGenTextures(1, m_TextureObjIds, 0);
            int textureType = GL_TEXTURE_EXTERNAL_OES;
            glBindTexture(textureType, m_TextureObjIds[0]);
            glTexParameterf(textureType, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameterf(textureType, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(textureType, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(textureType, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

            // The texture id has to reach the player before Load, so the player has a target to
            // write frames into.
            m_Player.SetSurfaceTextureID(m_TextureObjIds[0]);
            m_Player.Load();
        }
        // The clear color is white with alpha 0, and it is set whether or not a player exists.
        glClearColor(1f, 1f, 1f, 0.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad spans all of normalized device space, so it fills the whole viewport.
        glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // update video data and current play status
        if((m_Player != null) && m_Player.IsPlaying()) {
            // The external texture must hold the newest frame before the draw below samples it.
            m_Player.UpdateVideoTexture();

            // lastWidth and lastHeight start at -1 for each program, so its first playing frame
            // always uploads mainTex; later it is only re-sent when the video size changes.
            if(lastWidth != m_Player.GetVideoWidth() || lastHeight != m_Player.GetVideoHeight()) {
                lastWidth = m_Player.GetVideoWidth();
                lastHeight = m_Player.GetVideoHeight();

                // Following the vertex shader, the first two values are the scale and the last two
                // are the offset; at least four are needed.
                float[] tmp = m_Player.GetScaleAndOffset();
                // A uniform is set on the program in use, which before the first draw is none.
                glUseProgram(m_Program);
                int location = glGetUniformLocation(m_Program, "mainTex");
                glUniform4f(location, tmp[0], tmp[1], tmp[2], tmp[3]);
            }
        }

        // Render
        glClear(GL_COLOR_BUFFER_BIT);
        if(m_Player != null) {
            glBindTexture(GL_TEXTURE_EXTERNAL_OES, m_TextureObjIds[0]);

            glUseProgram(m_Program);
            glBindVertexArray(m_Vaos[0]);

            // This draws six unsigned int indices from offset 0 of the EBO that the VAO holds.
            glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_INT, 0);
        }
    }

    /**
     * The GL deletes need this renderer's context to be current. The player is stopped before the
     * texture it writes into is deleted.
     */
    public void Destory() {
        Log.i("dbg","DestroyRender");

        if(m_Player != null) {
            m_Player.Stop();
            m_Player = null;
        }

        glDeleteVertexArrays(1, m_Vaos, 0);
        glDeleteBuffers(1, m_Vbos, 0);
        glDeleteBuffers(1, m_Ebos, 0);
        glDeleteTextures(1, m_TextureObjIds, 0);
        glDeleteProgram(m_Program);
        // This is called only after every GL object above has been deleted.
        m_VideoFrameUtils.DestroyAllResFinish();
    }

    /**
     * Returns 0 if the shader can't be created or fails to compile, and logs the info log on a
     * compile failure.
     */
    private int LoadShader(int shaderType, String source) {
        int shader = glCreateShader(shaderType);
        if(shader == 0) {
            return 0;
        }

        glShaderSource(shader, source);

        glCompileShader(shader);

        int[] params = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, params, 0);
        if(params[0] == 0) {
            Log.e(TAG, glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }

        return shader;
    }
}
