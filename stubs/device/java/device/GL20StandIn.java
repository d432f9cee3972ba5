/*
 * Answers GL20 calls through a dynamic proxy. One counter issues every texture, buffer, shader,
 * program and location id. Shader and program status queries always report success, and the active
 * uniforms and attributes are found by matching the attached shaders' sources with regular
 * expressions rather than by compiling them.
 */
package device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the GPU under Robolectric: a GL20 that hands out ids, compiles and links every
 * shader, and keeps what a test reads back: the shader sources, the uniforms set by name, and the
 * texture bound to each unit. It draws nothing.
 */
public final class GL20StandIn {

    public final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
            new Class<?>[]{GL20.class}, (proxy, method, args) -> call(method.getName(), args, method.getReturnType()));

    public final Map<Integer, String> shaderSources = new HashMap<>();
    /** Each uniform's last value by its name: a Float, an Integer or a float[16]. */
    public final Map<String, Object> uniforms = new HashMap<>();
    public final Map<Integer, Integer> boundTextures = new HashMap<>();

    private final Map<Integer, List<Integer>> programShaders = new HashMap<>();
    private final Map<String, Integer> locations = new HashMap<>();
    private final Map<Integer, String> locationNames = new HashMap<>();
    private int ids, unit;

    private Object call(String name, Object[] args, Class<?> type) {
        switch (name) {
            case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
            case "glCreateShader": case "glCreateProgram":
                return ++ids;
            case "glShaderSource":
                shaderSources.put((Integer) args[0], (String) args[1]);
                return null;
            case "glAttachShader":
                programShaders.computeIfAbsent((Integer) args[0], k -> new ArrayList<>()).add((Integer) args[1]);
                return null;
            case "glGetShaderiv": case "glGetProgramiv": {
                int pname = (Integer) args[1];
                // Compile and link status are always 1, even for source that a real driver would
                // reject with status 0 and an info log.
                int value = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1
                        : pname == GL20.GL_ACTIVE_UNIFORMS ? declared((Integer) args[0], UNIFORM).size()
                        : pname == GL20.GL_ACTIVE_ATTRIBUTES ? declared((Integer) args[0], ATTRIBUTE).size() : 0;
                ((IntBuffer) args[2]).put(0, value);
                return null;
            }
            case "glGetActiveUniform": case "glGetActiveAttrib":
                ((IntBuffer) args[2]).put(0, 1);
                return declared((Integer) args[0], name.endsWith("Uniform") ? UNIFORM : ATTRIBUTE).get((Integer) args[1]);
            case "glGetIntegerv":
                ((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                return null;
            case "glGetString":
                return "OpenGL ES 2.0";
            case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                return "";
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetUniformLocation": case "glGetAttribLocation":
                return location((Integer) args[0], (String) args[1]);
            case "glUniform1f":
                uniforms.put(locationNames.get((Integer) args[0]), args[1]);
                return null;
            case "glUniform1i":
                uniforms.put(locationNames.get((Integer) args[0]), args[1]);
                return null;
            case "glUniformMatrix4fv": {
                float[] value = new float[16];
                if (args[3] instanceof float[]) System.arraycopy(args[3], (Integer) args[4], value, 0, 16);
                else ((FloatBuffer) ((Buffer) args[3]).duplicate()).get(value);
                uniforms.put(locationNames.get((Integer) args[0]), value);
                return null;
            }
            case "glActiveTexture":
                unit = (Integer) args[0] - GL20.GL_TEXTURE0;
                return null;
            case "glBindTexture":
                boundTextures.put(unit, (Integer) args[1]);
                return null;
            default:
                if (type == int.class) return 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                if (type == long.class) return 0L;
                return null;
        }
    }

    private static final Pattern UNIFORM = Pattern.compile("\\buniform\\s+(?:\\w+\\s+)?\\w+\\s+([\\w\\s,]+);");
    private static final Pattern ATTRIBUTE = Pattern.compile("\\battribute\\s+\\w+\\s+(\\w+)\\s*;");

    /** The uniforms or attributes that the program's shader sources declare. */
    private List<String> declared(int program, Pattern declaration) {
        List<String> names = new ArrayList<>();
        for (int shader : programShaders.getOrDefault(program, new ArrayList<>())) {
            Matcher matcher = declaration.matcher(shaderSources.get(shader));
            while (matcher.find()) {
                for (String name : matcher.group(1).split(",")) {
                    if (!names.contains(name.trim())) names.add(name.trim());
                }
            }
        }
        return names;
    }

    /** A location for a name that the program declares, -1 for any other. */
    private int location(int program, String name) {
        if (!declared(program, UNIFORM).contains(name) && !declared(program, ATTRIBUTE).contains(name)) return -1;
        return locations.computeIfAbsent(program + ":" + name, k -> {
            locationNames.put(++ids, name);
            return ids;
        });
    }
}
