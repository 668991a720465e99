/*
 * Base GLSurfaceView renderer. On surface creation it builds two shader programs, and it keeps a
 * fixed camera, an orthographic projection rebuilt on each resize, and a colour clear each frame.
 * Subclasses call the super versions first, because they link sprites to mainProgram and draw with
 * viewMatrix and projectionMatrix. The static compileShader and createProgram turn GLSL text into
 * a linked program or throw, and readRawResource loads shader text, as ParticleSystem does.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ShaderRenderer implements GLSurfaceView.Renderer {
    //Shaders
    protected int mainProgram;
    /**
     * This program uses per-vertex colour only, with no texture or lighting.
     */
    protected int colorProgram;

    //VP matrix
    protected float[] viewMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];

    //MVP
    protected float[] mvpMatrix = new float[16];

    protected final Context mContext;


    public ShaderRenderer(final Context context) {
        mContext = context;
    }

    /**
     * Returns a compiled shader id. A failed compile is logged with its info log and the shader
     * deleted. That failure, like a zero from glCreateShader, becomes a RuntimeException carrying
     * glGetError.
     */
    private static int compileShader(final int type, String code) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, code);
            GLES20.glCompileShader(shader);

            final int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

            if (compiled[0] == 0) {
                Log.e("GL20_RENDER", "Error compiling shader: "
                        + ((type == GLES20.GL_VERTEX_SHADER) ? "vertex" : "fragment")
                        + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        if (shader == 0) {
            final String shaderType = "Error creating " + (
                    (type == GLES20.GL_VERTEX_SHADER) ? "vertex"
                            : (type == GLES20.GL_FRAGMENT_SHADER) ? "fragment" : "wrong type")
                    + " shader. " +
                    GLES20.glGetError();
            throw new RuntimeException(shaderType);
        }
        return shader;
    }


    /**
     * Both shaders are compiled first, so a bad shader throws before any program exists. Attribute
     * i is bound to index i before linking, because bindings take effect only at link time. For
     * example, mainProgram gets a_vertex 0, a_normal 1 and a_texture 2. A failed link is logged,
     * the program deleted and a RuntimeException thrown.
     */
    public static int createProgram(final String vertexShaderCode, final String fragmentShader, final String[] attributes) {
        final int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        final int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        int program = GLES20.glCreateProgram();

        if (program != 0) {
            GLES20.glAttachShader(program, vs);
            GLES20.glAttachShader(program, fs);

            for (int i = 0, N = attributes.length; i < N; i++)
                GLES20.glBindAttribLocation(program, i, attributes[i]);

            GLES20.glLinkProgram(program);

            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

            if (linkStatus[0] == 0) {
                Log.e("GL20_RENDER", "Error compiling program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }

        if (program == 0) {
            throw new RuntimeException("Error creating program.");
        }

        return program;
    }


    /**
     * A read error is printed and whatever was read up to that point is returned.
     */
    public final String readRawResource(int resID) {
        InputStream inputStream = mContext.getResources().openRawResource(resID);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder str = new StringBuilder();
        String line = null;
        try{
            // readLine drops the line breaks, so each line is appended with its own newline to keep
            // "//" comments and directives on separate lines.
            while ((line = bufferedReader.readLine()) != null)
                str.append(line).append('\n');
        } catch ( IOException e){
            e.printStackTrace();
        }
        return str.toString();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears colour only, so subclasses that need depth clear it themselves.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        Log.e("onSurfaceChanged", String.valueOf(this));
        GLES20.glViewport(0, 0, width, height);
        // X spans plus or minus the aspect ratio and y spans plus or minus 1, so units are equal
        // on both axes; for example, 1920x1080 gives x from -1.78 to 1.78. With near 1 and far 10
        // and the eye at z 5, z from 4 down to -5 is visible.
        final float ratio = (float) width / height;
        Matrix.orthoM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 10);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        Log.e("onSurfaceCreated", String.valueOf(this));

        // Transparent black, so cleared areas have zero alpha.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // With GL's default settings, counter-clockwise triangles are front faces and clockwise
        // ones are culled, so meshes must wind their visible faces counter-clockwise.
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        //eye at (0, 0, 5), looking at (0, 0, -5), (0, 1, 0) - up vector
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 5f, 0f, 0f, -5.0f, 0f, 1f, 0.0f);

        // The light sits at (0,0,2) in view space. Diffuse never drops below 0.2, so faces turned
        // away stay dimly lit. Normals go through the model-view matrix with w 0 so translation
        // does not move them.
        final String vertexShaderCode =
                "  uniform mat4 u_MVMatrix;      \n" +
                "uniform mat4 u_MVPMatrix;       \n" +
                "attribute vec4 a_vertex;     \n" +
                "attribute vec3 a_normal;       \n" +
                "attribute vec2 a_texture; \n" +
                "varying vec4 v_Color;          \n" +
                " varying vec2  v_TexCoordinate ;   \n" +
                "void main()                    \n" +
                "{                              \n" +

                "   vec3 u_LightPos = vec3(0.0,0.0,2.0);                               \n" +
                "   vec3 a_Color = vec3(1.0,1.0,1.0);                               \n" +
                "   vec3 modelViewVertex = vec3(u_MVMatrix * a_vertex);              \n" +
                "   vec3 modelViewNormal = normalize( vec3(u_MVMatrix * vec4(a_normal, 0.0)));     \n" +
                "   vec3 lightVector = normalize(u_LightPos - modelViewVertex);        \n" +
                "   float diffuse = max(dot(modelViewNormal, lightVector), 0.2);       \n" +
                "   v_Color = vec4(a_Color*diffuse,1.0) ;                                       \n" +
                "   v_TexCoordinate = a_texture; \n" +

                "   gl_Position = u_MVPMatrix * a_vertex;                            \n" +
                "}                                                                     \n";

        // The texel is multiplied by the lit colour, then u_Color's rgb is added and its alpha
        // multiplied. For example, u_Color (0,0,0,1) leaves the lit texel unchanged.
        final String fragmentShaderCode =
                "precision mediump float;       \n" +
                " uniform sampler2D u_texture;  \n" +
                " varying vec2 v_TexCoordinate;   \n" +
                "varying vec4 v_Color;          \n" +
                "uniform vec4 u_Color;         \n" +
                "void main()                    \n" +
                "{                              \n" +
                "     vec4 resColor = v_Color*texture2D(u_texture, v_TexCoordinate);       \n" +
                "     gl_FragColor = vec4(resColor.xyz+u_Color.xyz,resColor.w*u_Color.w);   \n" +
                "}                              \n";

        mainProgram = ShaderRenderer.createProgram(vertexShaderCode, fragmentShaderCode, new String[]{"a_vertex", "a_normal", "a_texture"});

        final String vertexShaderCode2 =
                " uniform mat4 u_MVMatrix;      \n" +
                " uniform mat4 u_MVPMatrix;     \n" +
                " attribute vec4 a_vertex;       \n" +
                " attribute vec4 a_color;       \n" +
                " varying vec4 v_Color;          \n" +
                " void main()                   \n" +
                "{                             \n" +
                "   v_Color = a_color ;          \n" +
                "   gl_Position = u_MVPMatrix * a_vertex;      \n" +
                "} ";

        final String fragmentShaderCode2 =
                "precision mediump float;           \n" +
                "varying vec4 v_Color;     \n" +
                "void main()              \n" +
                "{                              \n" +
                "   gl_FragColor = v_Color;     \n" +
                "}                              \n";

        // Attributes bind as a_vertex 0 and a_color 1. a_vertex shares index 0 with mainProgram's
        // a_vertex.
        colorProgram = ShaderRenderer.createProgram(vertexShaderCode2, fragmentShaderCode2, new String[]{"a_vertex", "a_color"});
    }
}
