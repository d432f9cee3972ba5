/*
 * Picks the imported picture or the bundled backgrounds when the scene is ready, stores that
 * picture's pixel size in mapX and mapY for onLayout, and each frame binds the textures and feeds
 * the shader its samplers and transition progress. With the bundled set, advance times each
 * background and swaps current and next when a transition ends. The frame path tells the two cases
 * apart by localImage alone.
 */
package com.ixvaro.alphagradle;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.quametor.ImageUtils;
import com.soldarex.FeatureFlags;
import com.soldarex.TransitionTextures;
import com.soldarex.WallpaperGlobals;

/**
 * The wallpaper's scene: LiveWallpaper2 with its backgrounds. It loads the selected backgrounds
 * texture/a<index>.jpg (or the imported picture), sizes them to cover the screen, binds the
 * current background to unit 0 and the next to unit 1 each frame and, while the autoBG flag is
 * on, runs the transition from one to the next.
 */
class BackgroundScene extends LiveWallpaper2 {

    /** Seconds a background shows before its transition, and seconds the transition takes. */
    static final float SHOW_TIME = 8f, TRANSITION_TIME = 2f;

    TransitionTextures textures;
    Texture localImage;
    float shown, progress;

    BackgroundScene(Context context) {
        super(context);
    }

    @Override
    public void onSceneReady() {
        WallpaperGlobals.setScreenSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Releases the previous picture's GL texture before a reload replaces it; nulling it sends
        // the frame path to the bundled backgrounds unless the picture loads again below.
        if (localImage != null) localImage.dispose();
        localImage = null;
        FileHandle local = Gdx.files.local(ImageUtils.LOCAL_IMAGE);
        if (localImageEnabled && local.exists()) {
            localImage = new Texture(local);
            mapX = localImage.getWidth();
            mapY = localImage.getHeight();
        } else {
            // one texture manager for the scene's life; a reload releases the backgrounds it held
            if (textures == null) textures = new TransitionTextures(context, 0x11);
            textures.loadTextures("texture/a", bgIndices, ".jpg", 1f);
            mapX = textures.textureWidth;
            mapY = textures.textureHeight;
        }
        // A reload restarts the show period from zero.
        shown = 0;
        progress = 0;
        // initScene places the particles over the background next
        onLayout();
    }

    @Override
    public void onLayout() {
        bgWidth = TransitionTextures.fitWidth(mapX, mapY);
        bgHeight = TransitionTextures.fitHeight(mapX, mapY);
        // the tilt moves the picture up to 6 % of the screen each way, inside the zoom's margin
        parallaxX = 0.06f * Gdx.graphics.getWidth();
        parallaxY = 0.06f * Gdx.graphics.getHeight();
        // the background's room beside the screen is the span that flings scroll across
        blurSize = Math.max(0, bgWidth - Gdx.graphics.getWidth());
    }

    @Override
    public void onPrepareFrame() {
        if (localImage != null) {
            localImage.bind(0);
        } else {
            // the first background is there from the start, the others once loaded
            boolean loaded = textures.update();
            // Until all backgrounds have loaded, unit 1 gets the current one too and advance is
            // not run, so no transition starts; binding unit 0 last leaves it the active unit.
            textures.getTexture(loaded ? nextIndex : currentIndex).bind(1);
            textures.getTexture(currentIndex).bind(0);
            if (loaded && FeatureFlags.isSet(FeatureFlags.FeatureFlag.autoBG)) advance(Gdx.graphics.getDeltaTime());
        }
        shaderProgram.setUniformi(texture0Loc, 0);
        shaderProgram.setUniformi(texture1Loc, 1);
        shaderProgram.setUniformf(progressLoc, progress);
    }

    /** Shows the current background for SHOW_TIME, then runs u_progress to 1 and moves on to the next. */
    void advance(float delta) {
        shown += delta;
        // Worked through: at shown 9 s progress is (9 - 8) / 2 = 0.5; at 10 s it reaches 1, so
        // with bgCount 3 and next 2 the current becomes 2 and the next wraps to 0.
        progress = Math.max(0, Math.min(1, (shown - SHOW_TIME) / TRANSITION_TIME));
        if (progress < 1) return;
        currentIndex = nextIndex;
        nextIndex = (nextIndex + 1) % bgCount;
        shown = 0;
        progress = 0;
    }
}
