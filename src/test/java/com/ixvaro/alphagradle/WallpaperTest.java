/*
 * Robolectric tests that drive a WallpaperHost through frames, touches, resizes, sensor events and
 * settings changes, then check the BackgroundScene's state, the fragment shader source and the
 * uniforms and texture bindings recorded in host.gpu. Settings passed to host.change only reach
 * the scene after host.resize, so every change here is followed by a resize. Some state is static
 * and outlives a single test: WallpaperGlobals scroll fields, FeatureFlags and LiveWallpaper2's
 * tilt and sensor time. Tests that touch the last two reset them.
 */
package com.ixvaro.alphagradle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.view.MotionEvent;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quametor.ImageUtils;
import com.soldarex.ColorUtils;
import com.soldarex.FeatureFlags;
import com.soldarex.FeatureFlags.FeatureFlag;
import com.soldarex.TransitionShaders;
import com.soldarex.TransitionShaders.ShaderEffect;
import com.soldarex.TransitionShaders.TransitionType;
import com.soldarex.WallpaperGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Builds the expected shader text with the same TransitionShaders API the scene uses, so the
     * comparison with host.fragmentShader() is an exact string match. Effects are added in the
     * order given.
     */
    private static String shader(TransitionType type, ShaderEffect... effects) {
        TransitionShaders shaders = new TransitionShaders();
        shaders.setTransition(type);
        for (ShaderEffect effect : effects) shaders.addEffect(effect);
        return shaders.buildShader();
    }

    /**
     * Reads the whole mesh into a flat array of five floats per vertex and returns the floats at
     * offsets 3 and 4 as the texture coordinate. For example, vertex 0 gives elements 3 and 4.
     */
    private static float[] texCoords(WallpaperHost host, int vertex) {
        float[] vertices = new float[host.scene.sceneMesh.getNumVertices() * 5];
        host.scene.sceneMesh.getVertices(vertices);
        return new float[]{vertices[vertex * 5 + 3], vertices[vertex * 5 + 4]};
    }

    /**
     * Sends a down, four evenly spaced moves and an up along y 900. The 5 ms sleeps make the moves
     * span real time. From 800 to 300 the moves land at 675, 550, 425 and 300. One frame follows
     * so the gesture is handled.
     */
    private static void fling(WallpaperHost host, float fromX, float toX) throws InterruptedException {
        host.touch(MotionEvent.ACTION_DOWN, fromX, 900);
        for (int i = 1; i <= 4; i++) {
            Thread.sleep(5);
            host.touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 900);
        }
        host.touch(MotionEvent.ACTION_UP, toX, 900);
        host.frames(1);
    }

    /**
     * Advances frames until WallpaperGlobals.scrollReady is set. The 300-frame cap means a scroll
     * that never settles ends the loop and fails the next assertion instead of hanging.
     */
    private static void framesUntilScrolled(WallpaperHost host) {
        for (int i = 0; i < 300 && !WallpaperGlobals.scrollReady; i++) host.frames(1);
    }

    @Test
    public void startsWithTheDefaults() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        BackgroundScene scene = host.scene;
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5}, scene.bgIndices);
        // Checked before framesUntilLoaded, when all six textures are still 512 wide.
        for (int i = 0; i < 6; i++) assertEquals(512, scene.textures.getTexture(i).getWidth());
        host.framesUntilLoaded();
        assertEquals(shader(TransitionType.fade), host.fragmentShader());
        assertTrue(scene.sceneMesh.getNumVertices() > 1000);
        // Sampler 0 and sampler 1 carry the current and next backgrounds. At start these are
        // textures 0 and 1 on units 0 and 1.
        assertEquals(0, host.gpu.uniforms.get("u_texture0"));
        assertEquals(1, host.gpu.uniforms.get("u_texture1"));
        assertEquals(scene.textures.getTexture(0).getTextureObjectHandle(), (int) host.gpu.boundTextures.get(0));
        assertEquals(scene.textures.getTexture(1).getTextureObjectHandle(), (int) host.gpu.boundTextures.get(1));
        // A zoom of 1.2 widens the drawing from 1920 to 2304 and centres it. Half the 384 overflow
        // gives offsetX 192.
        scene.textures.resize(1.2f);
        assertEquals(1920 * 1.2f, scene.textures.drawWidth, 1e-3f);
        assertEquals((1920 * 1.2f - 1920) / 2, scene.textures.offsetX, 1e-3f);
        System.out.println("wallpaper: backgrounds texture/a" + Arrays.toString(scene.bgIndices) + ".jpg drawn at "
                + scene.bgWidth + "x" + scene.bgHeight + ", mesh of " + scene.sceneMesh.getNumVertices()
                + " vertices, fade transition shader");
    }

    @Test
    public void settingsReachTheSceneOnTheNextResize() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        // Each change is checked only after a resize, because that is when the scene picks
        // settings up.
        host.change("settings_playmode_key", "door");
        host.resize(1080, 1920);
        assertEquals(shader(TransitionType.door), host.fragmentShader());

        // Brightness 16 adds the brightness effect and, after a frame, sets u_light to 1.3. The
        // next step sets brightness back to 10, and only the colour effect is left.
        host.change("settings_Brightness_key", 16);
        host.resize(1080, 1920);
        host.frames(1);
        assertEquals(shader(TransitionType.door, ShaderEffect.brightness), host.fragmentShader());
        assertEquals(1.3f, (Float) host.gpu.uniforms.get("u_light"), 1e-5f);

        host.change("settings_Brightness_key", 10, "settings_color_select_key", "2");
        host.resize(1080, 1920);
        host.frames(1);
        assertEquals(shader(TransitionType.door, ShaderEffect.color), host.fragmentShader());
        // The colour choice "2" must upload exactly the matrix ColorUtils builds for it. With the
        // choice "0", inverting alone still produces a matrix.
        assertArrayEquals(ColorUtils.buildColorMatrix(2, false, false).val, (float[]) host.gpu.uniforms.get("u_mat4"), 1e-6f);
        host.change("settings_color_select_key", "0", "settings_invert_color_key", true);
        host.resize(1080, 1920);
        host.frames(1);
        assertArrayEquals(ColorUtils.buildColorMatrix(0, true, false).val, (float[]) host.gpu.uniforms.get("u_mat4"), 1e-6f);

        // Keeps the old texture so its handle can be checked after the reload. A handle of 0 shows
        // the old texture was released once only one background was selected.
        Texture first = host.scene.textures.getTexture(0);
        host.change("settings_invert_color_key", false, "settings_bg_multiselect_key", new HashSet<>(Arrays.asList("2")));
        host.resize(1080, 1920);
        assertEquals(0, first.getTextureObjectHandle());
        assertEquals(shader(TransitionType.normal), host.fragmentShader());
        // With a single background the transition drops to normal and autoBG is cleared. With two
        // backgrounds, a "zigzag" play mode yields the fade shader and autoBG is set.
        assertFalse(FeatureFlags.isSet(FeatureFlag.autoBG));

        host.change("settings_bg_multiselect_key", new HashSet<>(Arrays.asList("2", "5")), "settings_playmode_key", "zigzag");
        host.resize(1080, 1920);
        assertEquals(shader(TransitionType.fade), host.fragmentShader());
        assertTrue(FeatureFlags.isSet(FeatureFlag.autoBG));

        // Saving mode clears the scroll, parallax, ripple and particle flags. The flag name is the
        // assertion message, so a failure names the flag.
        host.change("settings_saving_key", true);
        host.resize(1080, 1920);
        for (FeatureFlag flag : new FeatureFlag[]{FeatureFlag.scroll, FeatureFlag.parallax, FeatureFlag.ripple, FeatureFlag.particle}) {
            assertFalse(flag.name(), FeatureFlags.isSet(flag));
        }
    }

    @Test
    public void aTouchMovesTheRippleAndATrailAndADragFollows() throws Exception {
        // Sound choice "2" and "settings_fg_key" are set from the start, because the constructor's
        // settings are what the scene loads.
        WallpaperHost host = new WallpaperHost(1080, 1920, "settings_ripple_sound_select", "2", "settings_fg_key", true);
        BackgroundScene scene = host.scene;
        List<String> played = new ArrayList<>();
        // Swaps in recording proxies so the test can see which sound each touch plays.
        scene.dropSound1 = sound("drop1", played);
        scene.dropSound2 = sound("drop2", played);
        scene.panSound = sound("pan", played);

        // 972,480 is 0.9 of the width and 0.25 of the height. The ripple centre is therefore x ≈
        // 63.6 and y ≈ 37.7.
        host.touch(MotionEvent.ACTION_DOWN, 972, 480);
        host.touch(MotionEvent.ACTION_UP, 972, 480);
        host.frames(3);
        // the zoom of 1.15 undone round the screen's centre, in 75 grid cells to the shorter side
        assertEquals(((0.9f - 0.5f) / 1.15f + 0.5f) * 75, scene.touchVector.x, 1e-3f);
        assertEquals(((0.25f - 0.5f) / 1.15f + 0.5f) * 1920 * 75 / 1080, scene.touchVector.y, 1e-3f);
        // With sound choice "2", a tap plays drop2 and nothing else.
        assertEquals(Arrays.asList("drop2"), played);
        // Trail points use the range -1 to 1 with y upward. So 0.9 maps to 0.8 and 0.25 maps to
        // -0.5. One point already gives a trail mesh of 9 vertices.
        Vector3 point = scene.touchTrail.getFirst();
        assertEquals(0.8f, point.x, 1e-5f);
        assertEquals(-0.5f, point.y, 1e-5f);
        assertEquals(9, scene.trailMesh.getNumVertices());
        // z starts at 1 and loses 0.001 per frame, so after three frames it is 0.997.
        assertEquals(1 - 3 * 0.001f, point.z, 1e-5f);
        // Pushing z close to zero makes the next frame drop the point, which empties the trail.
        point.z = 0.0005f;
        host.frames(1);
        assertTrue(scene.touchTrail.isEmpty());
        System.out.println("wallpaper: a touch at 972,480 put the ripple centre at " + scene.touchVector);

        // A drag of a down and two moves leaves two active effects. The ripple follows the last x,
        // which is 700, and the trail holds all three points.
        host.touch(MotionEvent.ACTION_DOWN, 100, 1500);
        host.touch(MotionEvent.ACTION_MOVE, 400, 1500);
        host.touch(MotionEvent.ACTION_MOVE, 700, 1500);
        host.frames(1);
        assertEquals(2, scene.activeEffects.size);
        assertEquals(((700 / 1080f - 0.5f) / 1.15f + 0.5f) * 75, scene.touchVector.x, 1e-3f);
        assertEquals(3, scene.touchTrail.size());
    }

    /**
     * The proxy records the name on each play call. It returns 0L for methods that return long,
     * since null cannot be unboxed to a primitive long. All other methods get null.
     */
    private static Sound sound(String name, List<String> played) {
        return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class}, (proxy, method, args) -> {
            if (method.getName().equals("play")) played.add(name);
            return method.getReturnType() == long.class ? 0L : null;
        });
    }

    @Test
    public void aFlingScrollsTheBackgroundWithinTheScreen() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        BackgroundScene scene = host.scene;
        // The start position and vertex 0's u coordinate are kept for measuring the scroll.
        float origin = scene.backgroundActor.getX();
        float u = texCoords(host, 0)[0];

        // One scroll step is a quarter of the overflow: (1920 - 1080) / 4 = 210, leftward as a
        // negative distance.
        fling(host, 800, 300);
        assertEquals(-(1920 - 1080) / 4f, WallpaperGlobals.scrollDistance, 0.01f);
        // After the second fling and the wait, the actor sits 210 left of its origin. Vertex 0's u
        // coordinate shifts by 210/1920 ≈ 0.109.
        fling(host, 800, 300);
        framesUntilScrolled(host);
        assertEquals(origin - 210, scene.backgroundActor.getX(), 0.01f);
        assertEquals(u + 210 / 1920f, texCoords(host, 0)[0], 1e-4f);
        System.out.println("wallpaper: a fling to the left scrolled the background from x " + origin
                + " to " + scene.backgroundActor.getX());

        // Three more leftward flings stop at 1080 - 1920 = -840, the left edge. Further steps are
        // clamped there.
        for (int i = 0; i < 3; i++) {
            fling(host, 800, 300);
            framesUntilScrolled(host);
        }
        assertEquals(1080 - 1920, scene.backgroundActor.getX(), 0.01f);
        // A rightward fling from the edge moves back one step, to -630.
        fling(host, 300, 800);
        framesUntilScrolled(host);
        assertEquals(1080 - 1920 + 210, scene.backgroundActor.getX(), 0.01f);
    }

    @Test
    public void aTiltMovesTheBackgroundAndTheGlowOppositeWays() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        BackgroundScene scene = host.scene;
        Sensor accelerometer = host.sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Robolectric's shadow delivers an accelerometer reading of x = 5 to every registered
        // listener.
        shadowOf(host.sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{5, 0, 0}).build());
        host.frames(10);
        // After 10 frames the tilt has closed 1 - 0.9^10 of the way to 5, about 3.26. This matches
        // a per-frame easing of one tenth of the gap.
        float tilt = 5 * (1 - (float) Math.pow(0.9, 10));
        // renderX is the tilt scaled by 0.06 * 1080 * 0.1 and divided by the background width. The
        // glow is offset by the same pixel amount in the other direction, about 21.1 px.
        assertEquals(tilt * 0.06f * 1080 * 0.1f / scene.bgWidth, scene.renderX, 1e-4f);
        assertEquals(scene.backgroundActor.getX() - tilt * 0.1f * 0.06f * 1080, scene.glowActor.getX(), 1e-2f);
        // tiltX is static and is reset so later tests start level.
        LiveWallpaper2.tiltX = 0;

        // With a sensor reading just received, hiding keeps the listener. Once lastSensorTime is
        // 0, hiding unregisters it, and showing again registers it.
        LiveWallpaper2.lastSensorTime = System.currentTimeMillis();
        host.show(false);
        assertTrue(shadowOf(host.sensors).hasListener(scene.sensorListener));
        LiveWallpaper2.lastSensorTime = 0;
        host.show(true);
        host.show(false);
        assertFalse(shadowOf(host.sensors).hasListener(scene.sensorListener));
        host.show(true);
        assertTrue(shadowOf(host.sensors).hasListener(scene.sensorListener));
    }

    @Test
    public void backgroundsTakeTurnsThroughTheTransition() throws Exception {
        // Choosing 1, 3 and 4 gives the order 3, 1, 4, so the scene does not keep the set's order.
        WallpaperHost host = new WallpaperHost(1080, 1920, "settings_playmode_key", "wipe",
                "settings_bg_multiselect_key", new HashSet<>(Arrays.asList("1", "3", "4")));
        BackgroundScene scene = host.scene;
        assertArrayEquals(new int[]{3, 1, 4}, scene.bgIndices);
        assertEquals(shader(TransitionType.wipe), host.fragmentShader());
        host.framesUntilLoaded();

        // Setting shown to SHOW_TIME starts the transition on the next frame. The loop checks that
        // progress never falls and is copied to u_progress every frame until currentIndex
        // advances.
        scene.shown = BackgroundScene.SHOW_TIME;
        float last = 0;
        while (scene.currentIndex == 0) {
            assertTrue(scene.progress >= last);
            last = scene.progress;
            host.frames(1);
            assertEquals(scene.progress, (Float) host.gpu.uniforms.get("u_progress"), 0);
        }
        // Progress passes 0.9 before the switch. After it, next points at the third background.
        assertTrue(last > 0.9f);
        assertEquals(2, scene.nextIndex);
        // One frame after the switch, backgrounds 1 and 2 are bound to units 0 and 1.
        host.frames(1);
        assertEquals(scene.textures.getTexture(1).getTextureObjectHandle(), (int) host.gpu.boundTextures.get(0));
        assertEquals(scene.textures.getTexture(2).getTextureObjectHandle(), (int) host.gpu.boundTextures.get(1));

        // Forcing two full show-and-transition periods wraps the three backgrounds back to current
        // 0 and next 1.
        scene.shown = BackgroundScene.SHOW_TIME + BackgroundScene.TRANSITION_TIME;
        host.frames(1);
        scene.shown = BackgroundScene.SHOW_TIME + BackgroundScene.TRANSITION_TIME;
        host.frames(1);
        assertEquals(0, scene.currentIndex);
        assertEquals(1, scene.nextIndex);
    }

    @Test
    public void anImportedPictureIsTheOnlyBackground() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        File picture = new File(host.settings.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 3000x2000 PNG imported with a limit of 1920 is stored at 1920x1280, keeping its
            // 3:2 ratio.
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(ImageUtils.importImage(host.settings, picture.getPath(), 1920));
        host.change("settings_localimage_key", true);
        host.resize(1080, 1920);
        host.frames(1);

        BackgroundScene scene = host.scene;
        assertEquals(1920, scene.localImage.getWidth());
        assertEquals(1280, scene.localImage.getHeight());
        // Turning on the local image makes it the only background. The transition becomes normal
        // and the image is bound to unit 0.
        assertEquals(1, scene.bgCount);
        assertEquals(shader(TransitionType.normal), host.fragmentShader());
        assertEquals(scene.localImage.getTextureObjectHandle(), (int) host.gpu.boundTextures.get(0));
    }

    @Test
    public void lightParticlesMoveAlongTheirPathAndFollowATouch() throws Exception {
        // Particles are on, with a quantity of 20 and path "1". The glow actor then holds exactly
        // 20 particle images, each drawn from the shared itemTexture instance.
        WallpaperHost host = new WallpaperHost(1080, 1920, "settings_particle_key", true,
                "settings_particle_quantity", "20", "settings_particle_path_key", "1");
        BackgroundScene scene = host.scene;
        assertEquals(20, scene.glowActor.getChildren().size);
        Image particle = scene.particles.actors.get(0);
        Texture texture = ((TextureRegionDrawable) particle.getDrawable()).getRegion().getTexture();
        assertSame(scene.itemTexture, texture);

        float y = particle.getY();
        host.frames(2);
        // After two frames the particle is either lower than before or above half the background
        // height.
        assertTrue(particle.getY() < y || particle.getY() > scene.bgHeight / 2);

        // Converts the particle centre to screen coordinates. y is flipped because touch y counts
        // from the top and stage y from the bottom.
        float x = scene.glowActor.getX() + particle.getX() + particle.getWidth() / 2;
        float top = 1920 - (scene.glowActor.getY() + particle.getY() + particle.getHeight() / 2);
        // A tap 10 px beside the particle must give it actions, so a touch near a particle acts on
        // it.
        host.touch(MotionEvent.ACTION_DOWN, x + 10, top);
        host.touch(MotionEvent.ACTION_UP, x + 10, top);
        host.frames(1);
        assertTrue(particle.hasActions());
    }

    @Test
    public void theIceFrameCoversTheScreenTurnedInLandscape() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920, "settings_ice_frame_key", true);
        Image ice = host.scene.iceImage;
        assertTrue(host.scene.stage.getActors().contains(ice, true));
        // In portrait the ice frame matches the screen at 1080x1920 with no rotation.
        assertEquals(1080, ice.getWidth(), 0);
        assertEquals(1920, ice.getHeight(), 0);
        assertEquals(0, ice.getRotation(), 0);
        // In landscape the frame is rotated -90 and raised by 1080, so the portrait-sized image
        // covers the 1920x1080 screen.
        host.resize(1920, 1080);
        assertEquals(-90, ice.getRotation(), 0);
        assertEquals(1080, ice.getY(), 0);
    }
}
