/*
 * The translucent GL layer that HighlightEffectsRenderer plays its clips into. Once the GL
 * context is up it makes an external texture, wraps it in a Surface for the MediaPlayer and calls
 * the ready callback with that Surface. Each new video frame is drawn with a shader that keys out
 * the clip's background (dark, light, auto from the corner texel, or off) and blends in the tint
 * {r, g, b, strength} from EffectTint.resolve. setShowing hides the layer between clips.
 */
package io.github.alranex.rgbbeat.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class EffectVideoView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface ReadyCallback {
        void onReady(Surface surface);
    }

    private static final String VERTEX =
            "attribute vec4 aPos; attribute vec2 aTex; uniform mat4 uTexM; varying vec2 vTex;\n"
            + "void main() { gl_Position = aPos; vTex = (uTexM * vec4(aTex, 0.0, 1.0)).xy; }";
    private static final String FRAGMENT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float; varying vec2 vTex; uniform samplerExternalOES uTex;\n"
            + "uniform int uMode; uniform vec4 uTint; uniform mat4 uTexM;\n"
            + "float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(uTex, vTex);\n"
            + "  float l = luma(c.rgb);\n"
            + "  int mode = uMode;\n"
            + "  if (mode == 0) mode = luma(texture2D(uTex, (uTexM * vec4(0.02, 0.02, 0.0, 1.0)).xy).rgb) < 0.5 ? 1 : 2;\n"
            + "  float a = 1.0;\n"
            + "  if (mode == 1) a = smoothstep(0.06, 0.3, l);\n"
            + "  else if (mode == 2) a = 1.0 - smoothstep(0.7, 0.94, l);\n"
            + "  vec3 rgb = mix(c.rgb, uTint.rgb * max(l, 0.35), uTint.a * 0.6);\n"
            + "  gl_FragColor = vec4(rgb * a, a);\n"
            + "}";
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private final float[] texMatrix = new float[16];
    private volatile int keyMode = EffectKeyMode.MODE_AUTO;
    private volatile float[] tint = {1f, 1f, 1f, 0f};
    private volatile boolean showing;
    private volatile boolean glReady;
    private ReadyCallback readyCallback;
    private SurfaceTexture texture;
    private Surface videoSurface;
    private int program;
    private int textureId;
    private int videoWidth;
    private int videoHeight;

    public EffectVideoView(Context ctx) {
        super(ctx);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setVisibility(View.INVISIBLE);
    }

    public void setReadyCallback(ReadyCallback cb) { readyCallback = cb; }

    public boolean isGlReady() { return glReady; }

    public Surface getVideoSurface() { return videoSurface; }

    public void setKeyMode(int mode) { keyMode = mode; requestRender(); }

    public void setTint(float[] rgbStrength) { tint = rgbStrength; requestRender(); }

    public void setVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
    }

    public void setShowing(boolean show) {
        showing = show;
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        requestRender();
    }

    public void release() {
        glReady = false;
        if (videoSurface != null) videoSurface.release();
        if (texture != null) texture.release();
        videoSurface = null;
        texture = null;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        program = link(compile(GLES20.GL_VERTEX_SHADER, VERTEX), compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        release();
        texture = new SurfaceTexture(textureId);
        texture.setOnFrameAvailableListener(t -> requestRender());
        videoSurface = new Surface(texture);
        glReady = true;
        ReadyCallback cb = readyCallback;
        if (cb != null) cb.onReady(videoSurface);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (!showing || texture == null || videoWidth <= 0 || videoHeight <= 0) return;
        texture.updateTexImage();
        texture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMode"), keyMode);
        float[] t = tint;
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uTint"), t[0], t[1], t[2], t[3]);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexM"), 1, false, texMatrix, 0);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int compile(int type, String src) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, src);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int link(int vs, int fs) {
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        return p;
    }
}
