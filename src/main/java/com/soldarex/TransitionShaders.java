/*
 * Assembles GLSL fragment shader source for two-texture transitions by joining strings: a fixed
 * header declaring u_texture0, u_texture1 and u_progress, then per-transition helper declarations,
 * then a main that fills texFragBase and writes it to gl_FragColor. setTransition replaces the
 * helper and body pieces held in extraHeader and extraBody. addEffect appends uniforms and
 * multiply steps to those pieces, and buildShader or buildExternalShader joins everything. Because
 * setTransition overwrites both pieces, effects must be added after the transition is chosen. Each
 * body blends the two textures with a weight computed from v_texCoord and u_progress, which is
 * meant to run from 0 to 1.
 */
package com.soldarex;

public class TransitionShaders {
    public enum TransitionType {normal,fade,card,door,flip,fold,grid,slide,wind,wipe}
    public enum ShaderEffect {color,brightness}

    /**
     * Passes a_texCoord0 through as v_texCoord and transforms a_position by u_projTrans; every
     * fragment string below reads v_texCoord.
     */
    public final String vertexShader = "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord0;\n" +
            "\n" +
            "varying vec2 v_texCoord;\n" +
            "\n" +
            "uniform mat4 u_projTrans;\n" +
            "\n" +
            "void main(){\n" +
            "   v_texCoord = a_texCoord0;\n" +
            "   gl_Position = u_projTrans * a_position;\n" +
            "}";

    final String fragmentHeader = "precision highp float;\n" +
            "precision lowp int;\n" +
            "precision lowp sampler2D;\n" +
            "varying vec2 v_texCoord;\n" +
            "uniform sampler2D u_texture0, u_texture1;\n" +
            "uniform float u_progress;\n" ;
    /**
     * texFragBase is declared here so that the transition body can assign it and each effect can
     * then multiply it before mainFooter copies it out.
     */
    final String mainHeader = "void main(){ vec4 texFragBase;\n";
    final String mainFooter = "gl_FragColor = texFragBase;}";
    /**
     * Used by buildExternalShader in place of fragmentHeader; it declares only u_texture0, as an
     * external OES sampler, and no u_progress, so it fits only bodies that read nothing else, such
     * as normalFragment.
     */
    final String externalFragmentHeader = "precision mediump float;\n" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying vec2 v_texCoord;\n" +
            "uniform samplerExternalOES u_texture0;\n" ;

    final String matrixUniform = "uniform mat4 u_mat4;\n";
    /**
     * GLSL treats vec4 * mat4 as a row vector times the matrix, so u_mat4 can remap RGBA, for
     * example to mix channels.
     */
    final String matrixApply = "texFragBase *= u_mat4;\n";

    final String lightUniform = "uniform float u_light;\n";
    /**
     * Scales RGB and leaves alpha at its value; u_light 0.5 turns a texel of 0.8 into 0.4.
     */
    final String lightApply = "texFragBase *= vec4(u_light,u_light,u_light,1.0);\n";

    final String normalHeader = "";
    final String normalFragment = "texFragBase = texture2D(u_texture0, v_texCoord);";

    final String fadeHeader = "";
    /**
     * Linear cross-fade: at u_progress 0.25 each pixel is 75% texture0 and 25% texture1.
     */
    final String fadeFragment = " vec4 from = texture2D(u_texture0, v_texCoord);\n vec4 to = texture2D(u_texture1, v_texCoord);\n texFragBase = mix(from,to,u_progress);\n";

    final String cardHeader = "";
    /**
     * At u_progress 0.3, pixel x 0.5 gives 0.2 >= 0, so it shows texture0 sampled at x 0.2; pixel
     * x 0.1 gives -0.2 and shows texture1. Texture0 is pushed in from the left over a still
     * texture1.
     */
    final String cardFragment = "    vec4 from = texture2D(u_texture1, v_texCoord);\n" +
            "    vec4 to = texture2D(u_texture0, vec2( v_texCoord.x -u_progress , v_texCoord.y));\n" +
            "    texFragBase  = mix (from, to, step(0.,v_texCoord.x -u_progress ));\n";

    final String doorHeader = "const vec2 min = vec2(0.0, 0.0);\n" +
            "const vec2 max = vec2(1.0, 1.0);\n" +
            "\n" +
            "bool checkBound (vec2 p) {\n" +
            "  return all(lessThan(min, p)) && all(lessThan(p, max)); }\n";
    /**
     * Coordinates start at -1 so pixels that are not moved fall outside checkBound and show
     * texture1. At u_progress 0.4, x 0.9 gives middle 0.4 and samples texture0 at 0.7; x 0.6 gives
     * middle -0.2 and shows texture1, so the two halves of texture0 slide apart from the centre.
     */
    final String doorFragment = "    vec2 f_texCoord = vec2(-1.);\n" +
            "      float middle = 2.0 * abs(v_texCoord.x-0.5) - u_progress;\n" +
            "      if (middle > 0.0) {\n" +
            "        f_texCoord = v_texCoord + (v_texCoord.x > 0.5 ? -1.0 : 1.0) * vec2(0.5*u_progress, 0.0);\n" +
            "      }\n" +
            "    vec4 to = texture2D(u_texture1, v_texCoord);\n" +
            "    vec4 from = texture2D(u_texture0, f_texCoord);\n" +
            "    texFragBase  = mix (from, to, checkBound(f_texCoord) ? 0. : 1.);\n";

    final String flipHeader = "";
    /**
     * The strip |x-0.5| <= |u_progress-0.5| is stretched to full width; outside it, the final step
     * gives black. At u_progress 0.25, x 0.6 samples 0.7 and the strip spans 0.25 to 0.75.
     * Texture0 shows until u_progress reaches 0.5, and texture1 after that.
     */
    final String flipFragment = "  vec2 v = v_texCoord;\n" +
            "  v.x = (v_texCoord.x - 0.5)/abs(u_progress - 0.5)*0.5 + 0.5;\n" +
            "  vec4 from = texture2D(u_texture0, v);\n" +
            "  vec4 to = texture2D(u_texture1, v);\n" +
            "  texFragBase = mix(from, to, step(0.5, u_progress)) * step(abs(v_texCoord.x - 0.5), abs(u_progress - 0.5));\n";

    final String foldHeader = "";
    /**
     * Pixels left of u_progress show texture1 squeezed into that width, and the rest show texture0
     * squeezed into the remainder. At u_progress 0.5, x 0.25 samples texture1 at 0.5, and x 0.75
     * samples texture0 at 0.5.
     */
    final String foldFragment = "  vec4 from = texture2D(u_texture0, (v_texCoord - vec2(u_progress, 0.0)) / vec2(1.0-u_progress, 1.0));\n" +
            "  vec4 to = texture2D(u_texture1, v_texCoord / vec2(u_progress, 1.0));\n" +
            "  texFragBase = mix(from, to, step(v_texCoord.x, u_progress));\n";

    /**
     * The screen is cut into a 10 by 15 grid, and rand gives each cell one value from its cell
     * index.
     */
    final String gridHeader = "const vec2 GRID = vec2(10.,15.);\n" +
            "const float TIME = 0.1;\n" +
            "float rand(vec2 co) {\n" +
            "    return fract(sin(dot(co.xy, vec2(12.9898, 78.233)))); }\n";
    /**
     * The smoothstep edges are reversed, so a cell's weight rises from 0 to 1 as r -
     * u_progress*1.1 falls from 0 to -0.1. Cells with a lower r switch first, and at u_progress 1
     * every r in [0,1) is fully texture1.
     */
    final String gridFragment = "        float r = rand(floor(v_texCoord * GRID));\n" +
            "        vec4 from = texture2D(u_texture0, v_texCoord);\n" +
            "        vec4 to = texture2D(u_texture1, v_texCoord);\n" +
            "        texFragBase = mix(from, to, smoothstep(0.0, -TIME, r - (u_progress*(1.0 + TIME))));\n";

    final String slideHeader = "";
    /**
     * Both images move right together. At u_progress 0.3, x 0.1 is left of the boundary and shows
     * texture1 at 0.8, while x 0.5 shows texture0 at 0.2.
     */
    final String slideFragment = "    vec4 to = texture2D(u_texture1, vec2(v_texCoord.x - ( u_progress -1.) ,v_texCoord.y));\n" +
            "    vec4 from = texture2D(u_texture0, vec2(v_texCoord.x - u_progress ,v_texCoord.y));\n" +
            "    texFragBase  = mix (from, to, step(0.0,u_progress - v_texCoord.x ));\n";

    final String windHeader = "";
    /**
     * A pixel reaches full texture1 once u_progress reaches its x, so the change sweeps left to
     * right; at u_progress 0.25, x 0.5 is blended half and half.
     */
    final String windFragment = "        vec4 from = texture2D(u_texture0, v_texCoord);\n" +
            "        vec4 to = texture2D(u_texture1, v_texCoord);\n" +
            "          texFragBase = mix(from , to, smoothstep(0., v_texCoord.x, u_progress));\n";

    final String wipeHeader = "";
    /**
     * Same boundary as card but neither image moves: at u_progress 0.3, the left 30% shows
     * texture1 and the rest shows texture0.
     */
    final String wipeFragment = "    vec4 from = texture2D(u_texture1, v_texCoord);\n" +
            "    vec4 to = texture2D(u_texture0, v_texCoord);\n" +
            "    texFragBase  = mix (from, to, step(0.,v_texCoord.x -u_progress ));\n";

    final String dividerHeader = "";
    final String dividerFragment = "vec4 v_color = vec4(1.0);\n" +
            "// Custom parameters\n" +
            "const vec2 size = vec2(4.0);\n" +
            "const float pause = 0.02;\n" +
            "const float dividerSize = 0.02;\n" +
            "\n" +
            "const vec4 dividerColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "const float randomOffset = 0.01;\n" +
            "\n" +
            "float rand (vec2 co) {\n" +
            "return fract(sin(dot(co.xy, vec2(12.9898, 78.233))));\n" +
            "  //return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
            "}\n" +
            "\n" +
            "\n" +
            "void main() {\n" +
            "      float currentProg = (u_progress - pause) / (1.0 - pause * 2.0);\n" +
            "      vec2 copy = v_texCoord;\n" +
            "      vec2 rectanglePos = floor(vec2(size) * v_texCoord);\n" +
            "\n" +
            "      float r = rand(rectanglePos) - randomOffset;\n" +
            "      float cp = smoothstep(0.0, 1.0 - r, currentProg);\n" +
            "\n" +
            "      float rectangleSize = 1.0 / vec2(size).x;\n" +
            "      float delta = rectanglePos.x * rectangleSize;\n" +
            "      float offset = rectangleSize / 2.0 + delta;\n" +
            "\n" +
            "      copy.x = (v_texCoord.x - offset)/abs(cp - 0.5)*0.5 + offset;\n" +
            "      vec4 from = texture2D(u_texture0, copy);\n" +
            "      vec4 to = texture2D(u_texture1, copy);\n" +
            "\n" +
            "      float s = step(abs(vec2(size).x * (v_texCoord.x - delta) - 0.5), abs(cp - 0.5));\n" +
            "      gl_FragColor = mix(to, from, step(cp, 0.5)) * s * v_color;\n" +
            "}";

    /**
     * Both start empty, and a main built from empty pieces never assigns texFragBase, so
     * setTransition should run before a shader is built.
     */
    String extraHeader = "";
    String extraBody = "";

    public String buildShader(){
        return fragmentHeader + extraHeader + mainHeader + extraBody + mainFooter;
    }

    /**
     * The apply line goes after the transition body, so effects multiply texFragBase in call
     * order; color then brightness applies the matrix first.
     */
    public void addEffect(ShaderEffect effect){
        switch(effect){
            case color:
                extraHeader = extraHeader + matrixUniform;
                extraBody = extraBody + matrixApply;
                break;
            case brightness:
                extraHeader = extraHeader + lightUniform;
                extraBody = extraBody + lightApply;
                break;
            default :
                break;
        }
    }

    /**
     * Replaces both pieces outright, discarding any effects added earlier. A null type makes the
     * switch throw NullPointerException.
     */
    public void setTransition(TransitionType type){
        switch(type){
            case normal:
                extraHeader = normalHeader;
                extraBody = normalFragment;
                break;
            case fade:
                extraHeader = fadeHeader;
                extraBody = fadeFragment;
                break;
            case card:
                extraHeader = cardHeader;
                extraBody = cardFragment;
                break;
            case door:
                extraHeader = doorHeader;
                extraBody = doorFragment;
                break;
            case flip:
                extraHeader = flipHeader;
                extraBody = flipFragment;
                break;
            case fold:
                extraHeader = foldHeader;
                extraBody = foldFragment;
                break;
            case grid:
                extraHeader = gridHeader;
                extraBody = gridFragment;
                break;
            case slide:
                extraHeader = slideHeader;
                extraBody = slideFragment;
                break;
            case wind:
                extraHeader = windHeader;
                extraBody = windFragment;
                break;
            case wipe:
                extraHeader = wipeHeader;
                extraBody = wipeFragment;
                break;
            default :
                extraHeader = normalHeader;
                extraBody = normalFragment;
                break;
        }
    }

    /**
     * Joins the same pieces as buildShader under the external-image header.
     */
    public String buildExternalShader(){
        return externalFragmentHeader + extraHeader + mainHeader + extraBody + mainFooter;
    }
}
