package com.soldarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.soldarex.FeatureFlags.FeatureFlag;
import com.soldarex.TransitionShaders.ShaderEffect;
import com.soldarex.TransitionShaders.TransitionType;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import device.GL20StandIn;

/** The rules the wallpaper's scene rests on, run on libGDX with the GPU stand-in. */
public class SceneRulesTest {

    @BeforeClass
    public static void natives() {
        // Loaded once for the whole class, before any test touches libGDX.
        GdxNativesLoader.load();
    }

    /**
     * The answers list holds each method name followed by its value, so a name at index at yields
     * the element at at + 1; "getWidth" at 0 gives the width at 1. Methods that are not listed get
     * 0, 0f, false or null by their return type.
     */
    private static Object answer(Class<?> type, List<Object> answers, String name) {
        int at = answers.indexOf(name);
        if (at >= 0) return answers.get(at + 1);
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return type == boolean.class ? false : null;
    }

    private static void screen(int width, int height) {
        // Both proxies share this list, so a listed method on either one returns the same value,
        // and every frame's delta time is 0.1 s.
        List<Object> answers = Arrays.asList("getWidth", width, "getHeight", height, "getDeltaTime", 0.1f);
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                (proxy, method, args) -> answer(method.getReturnType(), answers, method.getName()));
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> answer(method.getReturnType(), answers, method.getName()));
        Gdx.gl = Gdx.gl20 = new GL20StandIn().gl;
        WallpaperGlobals.setScreenSize(width, height);
    }

    @Test
    public void eachTransitionBuildsItsOwnShaderAndEffectsFollowIt() {
        TransitionShaders shaders = new TransitionShaders();
        // These arrays follow TransitionType's declaration order and must change with it. Only the
        // door and grid entries carry an extra header.
        String[] headers = {"", "", "", shaders.doorHeader, "", "", shaders.gridHeader, "", "", ""};
        String[] bodies = {shaders.normalFragment, shaders.fadeFragment, shaders.cardFragment, shaders.doorFragment,
                shaders.flipFragment, shaders.foldFragment, shaders.gridFragment, shaders.slideFragment,
                shaders.windFragment, shaders.wipeFragment};
        for (TransitionType type : TransitionType.values()) {
            shaders.setTransition(type);
            assertEquals(type.name(), shaders.fragmentHeader + headers[type.ordinal()] + shaders.mainHeader
                    + bodies[type.ordinal()] + shaders.mainFooter, shaders.buildShader());
        }

        shaders.setTransition(TransitionType.grid);
        shaders.addEffect(ShaderEffect.color);
        shaders.addEffect(ShaderEffect.brightness);
        // Each effect adds its uniform after the transition header and its apply line after the
        // transition body, in the order the effects were added: colour before brightness.
        assertEquals(shaders.fragmentHeader + shaders.gridHeader + shaders.matrixUniform + shaders.lightUniform
                + shaders.mainHeader + shaders.gridFragment + shaders.matrixApply + shaders.lightApply
                + shaders.mainFooter, shaders.buildShader());
        assertTrue(shaders.buildExternalShader().contains("samplerExternalOES u_texture0"));

        shaders.setTransition(TransitionType.fade);
        // Setting the fade transition leaves out the colour matrix uniform added for grid.
        assertFalse(shaders.buildShader().contains("u_mat4"));
    }

    /** The colour as the shader's texFragBase *= u_mat4 gives it: a row vector times the matrix. */
    private static float[] apply(Matrix4 matrix, float... colour) {
        float[] out = new float[4];
        for (int column = 0; column < 4; column++) {
            // val is column-major, so column * 4 + row is the entry at (row, column), and
            // out[column] sums colour[row] * M[row][column]. The identity matrix therefore returns
            // the colour unchanged.
            for (int row = 0; row < 4; row++) out[column] += colour[row] * matrix.val[column * 4 + row];
        }
        return out;
    }

    @Test
    public void colourMatricesGreyInvertAndTurnTheHue() {
        float[] colour = {0.2f, 0.4f, 0.6f, 1};
        // Mode 0 and mode 9 must both leave the colour unchanged.
        assertArrayEquals(colour, apply(ColorUtils.buildColorMatrix(0, false, false), colour), 1e-6f);
        assertArrayEquals(colour, apply(ColorUtils.buildColorMatrix(9, false, false), colour), 1e-6f);
        // Mode 1 greys by the luma weights: 0.0598 + 0.2348 + 0.0684 = 0.363.
        float grey = 0.299f * 0.2f + 0.587f * 0.4f + 0.114f * 0.6f;
        assertArrayEquals(new float[]{grey, grey, grey, 1}, apply(ColorUtils.buildColorMatrix(1, false, false), colour), 1e-6f);
        // Inversion turns each channel c into 1 - c and keeps alpha, so 0.2, 0.4, 0.6 become 0.8,
        // 0.6, 0.4. With grey, every channel becomes 1 - 0.363 = 0.637.
        assertArrayEquals(new float[]{0.8f, 0.6f, 0.4f, 1}, apply(ColorUtils.buildColorMatrix(0, true, false), colour), 1e-6f);
        assertArrayEquals(new float[]{1 - grey, 1 - grey, 1 - grey, 1},
                apply(ColorUtils.buildColorMatrix(1, true, false), colour), 1e-6f);

        assertArrayEquals(new float[]{0.5f, 0.5f, 0.5f, 1},
                apply(ColorUtils.buildColorMatrix(0, false, true), 0.5f, 0.5f, 0.5f, 1), 1e-3f);
        float[] turned = apply(new Matrix4(ColorUtils.hueRotation((float) Math.PI)), 1, 0, 0, 1);
        // Turning pure red by pi radians of hue must drop red below half and lift green above 0.2.
        assertTrue(turned[0] < 0.5f && turned[1] > 0.2f);
    }

    @Test
    public void fitCoversTheScreenEitherWay() {
        screen(1080, 1920);
        // The fitted size covers the screen and keeps the texture's shape. On 1080 x 1920 a 1024
        // square must be 1920 tall, so it is 1920 wide. A 2048 x 1024 texture at 1920 tall is 3840
        // wide.
        assertEquals(1920, TransitionTextures.fitWidth(1024, 1024), 1e-3f);
        assertEquals(3840, TransitionTextures.fitWidth(2048, 1024), 1e-3f);
        assertEquals(1920, TransitionTextures.fitHeight(2048, 1024), 1e-3f);
        screen(1920, 1080);
        // In landscape the width binds instead: a 1000 x 2000 texture becomes 1920 wide and 3840
        // tall.
        assertEquals(1920, TransitionTextures.fitHeight(1024, 1024), 1e-3f);
        assertEquals(1920, TransitionTextures.fitWidth(1000, 2000), 1e-3f);
        assertEquals(3840, TransitionTextures.fitHeight(1000, 2000), 1e-3f);
    }

    private static float[] vertices(Mesh mesh) {
        // Five floats per vertex. The checks below read the first two as screen position and the
        // last two as texture coordinates.
        float[] vertices = new float[mesh.getNumVertices() * 5];
        mesh.getVertices(vertices);
        return vertices;
    }

    @Test
    public void theMeshCoversTheScreenAndBendsRoundTheRipple() {
        screen(1080, 1920);
        WallpaperScene scene = new WallpaperScene();
        Mesh mesh = scene.createMesh(1024, 1024, 75);
        // fitted to 1920 x 1920, 75 cells to 1080 pixels: 133 cells a side
        assertEquals(134 * 134, mesh.getNumVertices());
        float[] plain = vertices(mesh);
        // The fitted width of 1920, centred on 1080, starts at -420 px, which is 2 * -420 / 1080 -
        // 1 = -1.778 in -1..1 space, at the top with texture 0,0. The last vertex ends at 1500 px
        // at the bottom, with texture 1,1.
        assertArrayEquals(new float[]{2 * -420f / 1080 - 1, 1, 0, 0, 0}, Arrays.copyOfRange(plain, 0, 5), 1e-5f);
        assertArrayEquals(new float[]{2 * 1500f / 1080 - 1, -1, 0, 1, 1}, Arrays.copyOfRange(plain, plain.length - 5, plain.length), 1e-5f);
        short[] indices = new short[mesh.getNumIndices()];
        mesh.getIndices(indices);
        // This is the 2D cross product of the first triangle's two edges from its first vertex; a
        // negative value means the vertices run clockwise.
        float cross = (plain[indices[1] * 5] - plain[indices[0] * 5]) * (plain[indices[2] * 5 + 1] - plain[indices[0] * 5 + 1])
                - (plain[indices[1] * 5 + 1] - plain[indices[0] * 5 + 1]) * (plain[indices[2] * 5] - plain[indices[0] * 5]);
        assertTrue("clockwise", cross < 0);

        // Without a ripple, updateMesh shifts each texture coordinate: the first vertex's u drops
        // by 0.1 and its v rises by 0.05.
        scene.updateMesh(mesh, false, 0.1f, 0.05f);
        assertEquals(-0.1f, vertices(mesh)[3], 1e-6f);
        assertEquals(0.05f, vertices(mesh)[4], 1e-6f);

        // a ripple at the screen's centre, in grid units; after 0.1 s its ring has run 1.2 cells
        scene.setPosition(new Vector3(540 * 75 / 1080f, 960 * 75 / 1080f, 0));
        scene.updateMesh(mesh, true, 0, 0);
        float[] rippled = vertices(mesh);
        // The vertex at row 66, column 66 sits at the grid's centre; offset 3 is its u, which the
        // ring must move by less than one cell (1/133).
        int near = (66 * 134 + 66) * 5 + 3;
        assertNotEquals(plain[near], rippled[near], 1e-5f);
        assertEquals(plain[near], rippled[near], 1f / 133);
        // Row and column 10 lie beyond the ring's reach after one step, so this vertex must stay
        // exactly as it was.
        int far = (10 * 134 + 10) * 5 + 3;
        assertEquals(plain[far], rippled[far], 0);
        // After twenty more steps the ripple has died out, and every vertex must be back to its
        // plain value exactly.
        for (int i = 0; i < 20; i++) scene.updateMesh(mesh, true, 0, 0);
        assertArrayEquals(plain, vertices(mesh), 0);
    }

    @Test
    public void flingsScrollStepByStepAsFarAsTheBackgroundCoversTheScreen() {
        // Each fling moves a fixed 210 in its own direction, whatever its speed (-500 and 800
        // alike), until the scroll range runs out. Two steps use up the range, so the third gives
        // 0 and scrolling stays false.
        WallpaperGlobals.setBlur(4, 840);
        assertTrue(WallpaperGlobals.canScroll);
        float[] distances = new float[4];
        for (int i = 0; i < 3; i++) {
            WallpaperGlobals.beginScroll(-500, 4);
            distances[i] = WallpaperGlobals.scrollDistance;
        }
        assertFalse(WallpaperGlobals.scrolling);
        WallpaperGlobals.beginScroll(800, 4);
        distances[3] = WallpaperGlobals.scrollDistance;
        assertArrayEquals(new float[]{-210, -210, 0, 210}, distances, 1e-4f);
        // A fling of zero speed starts no scroll, and a blur distance of 0 turns scrolling off.
        WallpaperGlobals.beginScroll(0, 4);
        assertFalse(WallpaperGlobals.scrolling);
        WallpaperGlobals.setBlur(4, 0);
        assertFalse(WallpaperGlobals.canScroll);
    }

    @Test
    public void aParticleNearTheTouchIsDrawnToIt() {
        WallpaperGlobals.setScreenSize(1080, 1920);
        // The first point pair becomes the target when the second point is close enough. Points
        // 141 px apart count as a hit; points 300 px apart on the same row do not.
        WallpaperGlobals.updateParticleTarget(0.2f, 500, 700, 600, 800);
        assertTrue(WallpaperGlobals.particleHit);
        assertEquals(500, WallpaperGlobals.particleTargetX, 0);
        assertEquals(700, WallpaperGlobals.particleTargetY, 0);
        WallpaperGlobals.updateParticleTarget(0.2f, 500, 700, 800, 700);
        assertFalse(WallpaperGlobals.particleHit);
    }

    @Test
    public void framesAreShortWhileAnyEffectRuns() {
        // The flags are static, so every flag is cleared first to make the starting delay known.
        for (FeatureFlag flag : FeatureFlag.values()) FeatureFlags.set(flag, false);
        assertEquals(FeatureFlags.IDLE_DELAY, FeatureFlags.frameDelay);
        FeatureFlags.set(FeatureFlag.ripple, true);
        FeatureFlags.set(FeatureFlag.scroll, true);
        // Scroll still runs after ripple stops, so the delay stays ACTIVE_DELAY. The delay follows
        // whether any flag is set, not the flag changed last.
        FeatureFlags.set(FeatureFlag.ripple, false);
        assertEquals(FeatureFlags.ACTIVE_DELAY, FeatureFlags.frameDelay);
        FeatureFlags.set(FeatureFlag.scroll, false);
        assertEquals(FeatureFlags.IDLE_DELAY, FeatureFlags.frameDelay);
        assertTrue(FeatureFlags.IDLE_DELAY > FeatureFlags.ACTIVE_DELAY);
    }
}
