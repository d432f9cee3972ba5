/*
 * Static state for the scene: setScreenSize fixes the unit that touch and particle sizes scale by,
 * and setBlur and beginScroll keep the background's horizontal offset within its room. The
 * particle methods keep one ParticleSystem with a random phase per image, which renderParticles
 * uses to move, wrap and twinkle each image every frame. The calls must come in order,
 * setupParticles, then initParticles, then renderParticles, since initParticles sizes the phases
 * array from the system set first.
 */
package com.soldarex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Random;

/**
 * State the wallpaper's scene shares: the screen, the scroll of the background and the light
 * particles.
 */
public final class WallpaperGlobals {

    public enum ParticleMode { LIGHT }

    public static int screenWidth, screenHeight;
    /** The shorter screen side: the measure of touch distances and of the ripple grid. */
    public static float unit = 1;

    /** A fling may start a scroll: no scroll is running. */
    public static volatile boolean scrollReady = true;
    /** The background is wider than the screen. */
    public static boolean canScroll;
    /** The last fling moves the background, by scrollDistance pixels. */
    public static boolean scrolling;
    public static float scrollDistance;
    public static float touchX;

    /** The background's room beside the screen, and where it is from the centre. */
    static float scrollRoom, scrollOffset;

    public static boolean particleHit;
    public static float particleTargetX, particleTargetY;

    static ParticleSystem particleSystem;
    static float twinklePeriod, minAlpha, particleSpeed, particleTime;
    static float[] phases = new float[0];
    static final Random random = new Random();

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Worked through: a 1080 x 1920 screen gives unit 1080.
        unit = Math.min(width, height);
    }

    /**
     * The background has been laid out in the centre with size pixels of room beside the screen,
     * which a fling crosses in samples steps.
     */
    public static void setBlur(int samples, float size) {
        scrollRoom = size;
        scrollOffset = 0;
        // Any positive room allows scrolling, and the offset restarts at the centre.
        canScroll = size > 0;
    }

    /**
     * A fling moves the background one step the way it goes, as far as the background still
     * covers the screen: at most half the room each way from the centre.
     */
    public static void beginScroll(float velocityX, int samples) {
        // Worked through: room 360 and samples 4 give steps of 90 within ±180; from 0 a rightward
        // fling goes to 90, then to 180, then stays at 180 with distance 0. A velocity of 0 has
        // sign 0 and never moves.
        float target = MathUtils.clamp(scrollOffset + Math.signum(velocityX) * scrollRoom / samples,
                -scrollRoom / 2, scrollRoom / 2);
        scrollDistance = target - scrollOffset;
        // True only when the offset actually changed.
        scrolling = scrollDistance != 0;
        scrollOffset = target;
    }

    /** The particles that initParticles scatters; LIGHT, the one mode, makes them twinkle. */
    public static void setupParticles(ParticleSystem system, int path, ParticleMode mode) {
        particleSystem = system;
    }

    /**
     * Scatters the particles over width x height; each twinkles between minAlpha and 1 once a
     * period (seconds), and moves speed / 50 units a second.
     */
    public static void initParticles(float width, float height, float period, float minAlpha, float speed) {
        WallpaperGlobals.twinklePeriod = period;
        WallpaperGlobals.minAlpha = minAlpha;
        WallpaperGlobals.particleSpeed = speed;
        // phases gets one entry per image present now, and renderParticles indexes it alongside
        // the images.
        phases = new float[particleSystem.actors.size()];
        for (int i = 0; i < phases.length; i++) {
            phases[i] = random.nextFloat() * MathUtils.PI2;
            particleSystem.actors.get(i).setPosition(random.nextFloat() * width, random.nextFloat() * height);
        }
    }

    /**
     * Moves each particle along the path (0 rise, 1 fall, 2 drift, 3 swirl about the centre)
     * over the background as it shows, zoomed, wrapping round its edges.
     */
    public static void renderParticles(boolean enabled, ParticleSystem system, float width, float height, float zoom, int path) {
        if (!enabled) return;
        float delta = Gdx.graphics.getDeltaTime();
        particleTime += delta;
        // Worked through: speed 1, unit 1080 and a 1/60 s frame give a step of 0.36 pixels.
        float step = particleSpeed * unit / 50 * delta;
        float areaWidth = width * zoom, areaHeight = height * zoom;
        // With zoom 1.2 on a 1080-wide screen the area is 1296 wide and starts at -108, so the
        // particles cover the zoomed background and not just the screen.
        float left = (width - areaWidth) / 2, bottom = (height - areaHeight) / 2;
        for (int i = 0; i < system.actors.size(); i++) {
            Image particle = system.actors.get(i);
            float x = particle.getX() - left, y = particle.getY() - bottom;
            switch (path) {
                case 1: y -= step; break;
                case 2: x += step; y += MathUtils.sin(particleTime + phases[i]) * step / 2; break;
                case 3: {
                    // The step taken as an arc on a circle of radius unit/4, in radians.
                    float angle = step / (unit / 4);
                    float dx = x - areaWidth / 2, dy = y - areaHeight / 2;
                    x = areaWidth / 2 + dx * MathUtils.cos(angle) - dy * MathUtils.sin(angle);
                    y = areaHeight / 2 + dx * MathUtils.sin(angle) + dy * MathUtils.cos(angle);
                    break;
                }
                default: y += step; x += MathUtils.sin(particleTime + phases[i]) * step / 2; break;
            }
            // The second modulo brings negative values back into range: -5 in a 1296-wide area
            // becomes 1291.
            x = (x % areaWidth + areaWidth) % areaWidth;
            y = (y % areaHeight + areaHeight) % areaHeight;
            particle.setPosition(left + x, bottom + y);
            // Alpha follows a sine between minAlpha and 1, offset by each particle's phase so that
            // they twinkle out of step.
            particle.getColor().a = minAlpha + (1 - minAlpha)
                    * (0.5f + 0.5f * MathUtils.sin(MathUtils.PI2 * particleTime / twinklePeriod + phases[i]));
        }
    }

    /**
     * A particle within ratio units of the touch is hit, and its target is the touch.
     */
    public static void updateParticleTarget(float ratio, float touchX, float touchY, float particleX, float particleY) {
        // Worked through: ratio 0.1 and unit 1080 give a hit radius of 108 pixels; the target is
        // set to the touch whether or not it hits.
        particleHit = Vector2.dst(touchX, touchY, particleX, particleY) < ratio * unit;
        particleTargetX = touchX;
        particleTargetY = touchY;
    }
}
