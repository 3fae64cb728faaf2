/*
 * Builds a GLSL program from two source strings, which fromAssets can read as UTF-8 from the app
 * assets, with preprocessor defines spliced in. It also keeps per-program render state and pending
 * uniform values. Each setter records a uniform as a closure keyed by name and returns this so
 * calls chain. use() sets blend, depth mask and depth test, makes the program current, looks up
 * each uniform's location once and caches it, then replays every closure, so a setter takes effect
 * only at the next use(). close() deletes the program and sets programId to zero.
 */
package app.overlay;

import android.content.res.AssetManager;
import android.opengl.GLES30;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A linked vertex + fragment program with the uniform values, blending and depth state to apply
 * whenever it is used for drawing.
 */
public class ShaderProgram implements Closeable {

    /**
     * use passes the glesEnum of the chosen source and destination factors to glBlendFunc.
     */
    public enum BlendFactor {
        ZERO(GLES30.GL_ZERO),
        ONE(GLES30.GL_ONE),
        SRC_COLOR(GLES30.GL_SRC_COLOR),
        ONE_MINUS_SRC_COLOR(GLES30.GL_ONE_MINUS_SRC_COLOR),
        DST_COLOR(GLES30.GL_DST_COLOR),
        ONE_MINUS_DST_COLOR(GLES30.GL_ONE_MINUS_DST_COLOR),
        SRC_ALPHA(GLES30.GL_SRC_ALPHA),
        ONE_MINUS_SRC_ALPHA(GLES30.GL_ONE_MINUS_SRC_ALPHA),
        DST_ALPHA(GLES30.GL_DST_ALPHA),
        ONE_MINUS_DST_ALPHA(GLES30.GL_ONE_MINUS_DST_ALPHA),
        CONSTANT_COLOR(GLES30.GL_CONSTANT_COLOR),
        ONE_MINUS_CONSTANT_COLOR(GLES30.GL_ONE_MINUS_CONSTANT_COLOR),
        CONSTANT_ALPHA(GLES30.GL_CONSTANT_ALPHA),
        ONE_MINUS_CONSTANT_ALPHA(GLES30.GL_ONE_MINUS_CONSTANT_ALPHA);

        public final int glesEnum;

        BlendFactor(int glesEnum) {
            this.glesEnum = glesEnum;
        }
    }

    /** Applies one uniform value to the program in use. */
    private interface Uniform {
        /**
         * location is the value glGetUniformLocation returned for the entry's name; use never
         * passes -1.
         */
        void apply(int location);
    }

    /**
     * Zero after close or after a failed construction; close checks for it, so a second delete is
     * skipped.
     */
    public int programId;
    public boolean depthTest = true;
    public boolean depthWrite = true;
    /**
     * With blending enabled, ONE and ZERO make the drawn color replace what the framebuffer holds.
     */
    public BlendFactor sourceBlend = BlendFactor.ONE;
    public BlendFactor destBlend = BlendFactor.ZERO;

    /**
     * A later setter for the same name replaces the closure, so only the last value set is
     * applied.
     */
    private final Map<String, Uniform> uniforms = new HashMap<>();
    /**
     * Caches glGetUniformLocation results, including -1, so each name is queried once per program.
     */
    private final Map<String, Integer> locations = new HashMap<>();
    /**
     * Units follow the order of the first setTexture call per name: the first name gets unit 0 and
     * the second unit 1. Setting a name again keeps its unit.
     */
    private final Map<String, Integer> textureUnits = new HashMap<>();

    /**
     * Compiles and links the two sources. Each define becomes a "#define name value" line after
     * the #version line.
     */
    public ShaderProgram(String vertexSource, String fragmentSource, Map<String, String> defines) {
        // Zero means not created, so the finally block deletes only shaders that exist.
        int vertexShader = 0;
        int fragmentShader = 0;
        // Built once and inserted into both stages, so the vertex and fragment code see the same
        // macros.
        String definesCode = createShaderDefinesCode(defines);
        try {
            vertexShader = createShader(GLES30.GL_VERTEX_SHADER, insertShaderDefinesCode(vertexSource, definesCode));
            // If the fragment stage fails, vertexShader is already set and the finally block
            // deletes it.
            fragmentShader = createShader(GLES30.GL_FRAGMENT_SHADER, insertShaderDefinesCode(fragmentSource, definesCode));
            programId = GLES30.glCreateProgram();
            GlBuffer.checkGlError("Shader program creation failed", "glCreateProgram");
            GLES30.glAttachShader(programId, vertexShader);
            GLES30.glAttachShader(programId, fragmentShader);
            GLES30.glLinkProgram(programId);
            GlBuffer.checkGlError("Failed to link shader program", "glLinkProgram");
            int[] linkStatus = new int[1];
            // A failed link does not raise a GL error, so the status has to be read to detect it.
            GLES30.glGetProgramiv(programId, GLES30.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] == GLES30.GL_FALSE) {
                String infoLog = GLES30.glGetProgramInfoLog(programId);
                throw new IllegalStateException("Shader link failed: " + infoLog);
            }
        } catch (Throwable t) {
            // Deletes the partly built program before rethrowing so no program object is left
            // behind.
            close();
            throw t;
        } finally {
            // The shaders are no longer needed once the program is linked (or failed to link).
            if (vertexShader != 0) {
                // Deleting an attached shader only flags it; GL frees it together with the
                // program.
                GLES30.glDeleteShader(vertexShader);
            }
            if (fragmentShader != 0) {
                GLES30.glDeleteShader(fragmentShader);
            }
        }
    }

    /** Reads both shader sources from the app assets and builds the program. */
    public static ShaderProgram fromAssets(AssetManager assets, String vertexShaderFileName, String fragmentShaderFileName, Map<String, String> defines) throws IOException {
        // Both assets are read before the constructor runs, so an IOException leaves no GL objects
        // created.
        return new ShaderProgram(readAsset(assets, vertexShaderFileName), readAsset(assets, fragmentShaderFileName), defines);
    }

    public static ShaderProgram createFromAssets(AssetManager assets, String vertexShaderFileName, String fragmentShaderFileName, Map<String, String> defines) throws IOException {
        return fromAssets(assets, vertexShaderFileName, fragmentShaderFileName, defines);
    }

    public static ShaderProgram create(AssetManager assets, String vertexShaderFileName, String fragmentShaderFileName, Map<String, String> defines) throws IOException {
        return fromAssets(assets, vertexShaderFileName, fragmentShaderFileName, defines);
    }

    public ShaderProgram setDepthTest(boolean depthTest) {
        this.depthTest = depthTest;
        return this;
    }

    public ShaderProgram setDepthWrite(boolean depthWrite) {
        this.depthWrite = depthWrite;
        return this;
    }

    public ShaderProgram setBlendFunc(BlendFactor sourceBlend, BlendFactor destBlend) {
        this.sourceBlend = sourceBlend;
        this.destBlend = destBlend;
        return this;
    }

    public ShaderProgram setBlend(BlendFactor sourceBlend, BlendFactor destBlend) {
        return setBlendFunc(sourceBlend, destBlend);
    }

    public ShaderProgram setFloat(String name, float value) {
        // value is captured now and applied on every use until the name is set again.
        uniforms.put(name, location -> GLES30.glUniform1f(location, value));
        return this;
    }

    public ShaderProgram setUniform(String name, float value) {
        return setFloat(name, value);
    }

    public ShaderProgram setInt(String name, int value) {
        uniforms.put(name, location -> GLES30.glUniform1i(location, value));
        return this;
    }

    /** A vec2, vec3 or vec4 by the length of values; any other length is a float array. */
    public ShaderProgram setFloatArray(String name, float[] values) {
        // The clone fixes the values at call time, so later changes to the caller's array do not
        // reach the uniform.
        float[] copy = values.clone();
        switch (copy.length) {
            case 2:
                uniforms.put(name, location -> GLES30.glUniform2fv(location, 1, copy, 0));
                break;
            case 3:
                uniforms.put(name, location -> GLES30.glUniform3fv(location, 1, copy, 0));
                break;
            case 4:
                uniforms.put(name, location -> GLES30.glUniform4fv(location, 1, copy, 0));
                break;
            default:
                // For example, a 5-element array uploads as a float[5] uniform, and a 1-element
                // array lands here too.
                uniforms.put(name, location -> GLES30.glUniform1fv(location, copy.length, copy, 0));
                break;
        }
        return this;
    }

    public ShaderProgram setVector(String name, float[] values) {
        return setFloatArray(name, values);
    }

    public ShaderProgram setVec4(String name, float[] values) {
        // Only the length is checked; the values then take case 4 of setFloatArray.
        if (values.length != 4) {
            throw new IllegalArgumentException("Value array length must be 4");
        }
        return setFloatArray(name, values);
    }

    /** A column-major 4x4 matrix. */
    public ShaderProgram setMat4(String name, float[] values) {
        if (values.length != 16) {
            throw new IllegalArgumentException("Value array length must be 16");
        }
        float[] copy = values.clone();
        // false means no transpose, so values must already be in column-major order.
        uniforms.put(name, location -> GLES30.glUniformMatrix4fv(location, 1, false, copy, 0));
        return this;
    }

    /** Binds the texture to its own texture unit whenever the program is used. */
    public ShaderProgram setTexture(String name, Texture texture) {
        Integer unit = textureUnits.get(name);
        if (unit == null) {
            // The map size before the insert is the next free unit; for example, the third
            // distinct texture name gets unit 2.
            unit = textureUnits.size();
            textureUnits.put(name, unit);
        }
        final int textureUnit = unit;
        uniforms.put(name, location -> {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + textureUnit);
            // getTextureId is called at use time, so the texture's current id is bound.
            GLES30.glBindTexture(texture.target.glesEnum, texture.getTextureId());
            // The sampler uniform receives the unit index, not the texture id.
            GLES30.glUniform1i(location, textureUnit);
        });
        return this;
    }

    /** Makes this program current and applies its state and uniform values. */
    public void use() {
        // Blend and depth state are set again on every use, so state left by a previously used
        // program does not carry into this draw.
        GLES30.glBlendFunc(sourceBlend.glesEnum, destBlend.glesEnum);
        GlBuffer.checkGlError("Failed to set blend mode", "glBlendFunc");
        GLES30.glDepthMask(depthWrite);
        GlBuffer.checkGlError("Failed to set depth write mask", "glDepthMask");
        if (depthTest) {
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        } else {
            GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        }
        GlBuffer.checkGlError("Failed to set depth test", "glEnable/glDisable");
        GLES30.glUseProgram(programId);
        GlBuffer.checkGlError("Failed to use shader program", "glUseProgram");
        // HashMap order is not fixed, but each texture has its own unit, so the order in which
        // textures bind does not change the result.
        for (Map.Entry<String, Uniform> entry : uniforms.entrySet()) {
            int location = getUniformLocation(entry.getKey());
            // A uniform the compiler removed as unused has no location and is skipped.
            if (location != -1) {
                entry.getValue().apply(location);
            }
        }
        // One check covers every uniform call; a setter whose type does not match the GLSL
        // declaration is reported here.
        GlBuffer.checkGlError("Failed to set shader uniforms", "glUniform");
    }

    private int getUniformLocation(String name) {
        Integer location = locations.get(name);
        if (location == null) {
            // A name missing from the program returns -1, which is cached and then skipped by use.
            location = GLES30.glGetUniformLocation(programId, name);
            locations.put(name, location);
        }
        return location;
    }

    @Override
    public void close() {
        if (programId != 0) {
            GLES30.glDeleteProgram(programId);
            // Setting zero lets close run more than once, including from the constructor's catch
            // block.
            programId = 0;
        }
    }

    private static int createShader(int type, String code) {
        int shaderId = GLES30.glCreateShader(type);
        GlBuffer.checkGlError("Shader creation failed", "glCreateShader");
        GLES30.glShaderSource(shaderId, code);
        GLES30.glCompileShader(shaderId);
        int[] compileStatus = new int[1];
        GLES30.glGetShaderiv(shaderId, GLES30.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == GLES30.GL_FALSE) {
            String infoLog = GLES30.glGetShaderInfoLog(shaderId);
            // Deleted here because the caller never receives this id, so the constructor's finally
            // block cannot delete it.
            GLES30.glDeleteShader(shaderId);
            throw new IllegalStateException("Shader compilation failed: " + infoLog);
        }
        return shaderId;
    }

    private static String createShaderDefinesCode(Map<String, String> defines) {
        if (defines == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : defines.entrySet()) {
            // For example, the entry N to 4 becomes the line "#define N 4" followed by a newline.
            builder.append("#define ").append(entry.getKey()).append(' ').append(entry.getValue()).append('\n');
        }
        return builder.toString();
    }

    private static String insertShaderDefinesCode(String sourceCode, String definesCode) {
        // A null or empty defines map leaves the source untouched.
        if (definesCode.isEmpty()) {
            return sourceCode;
        }
        // Defines must follow the #version line, which has to come first.
        if (sourceCode.startsWith("#version")) {
            int lineEnd = sourceCode.indexOf('\n');
            if (lineEnd < 0) {
                // A one-line source without a newline gets one, so the defines start on their own
                // line.
                return sourceCode + "\n" + definesCode;
            }
            // For example, "#version 300 es\nvoid main(){}" with "#define N 4\n" becomes "#version
            // 300 es\n#define N 4\nvoid main(){}".
            return sourceCode.substring(0, lineEnd + 1) + definesCode + sourceCode.substring(lineEnd + 1);
        }
        // Without a leading #version line, the defines simply go first.
        return definesCode + sourceCode;
    }

    private static String readAsset(AssetManager assets, String fileName) throws IOException {
        // try-with-resources closes the asset stream even when reading throws.
        try (InputStream in = assets.open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            // Decoded as UTF-8 whatever the platform's default charset is.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
