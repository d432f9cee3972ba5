package com.ixvaro.alphagradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStartTest {

    @Test
    public void startsWithTheDefaults() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        BackgroundScene scene = host.scene;
        host.framesUntilLoaded();

        assertEquals(6, scene.bgCount);
        for (int i = 0; i < 6; i++) {
            Texture texture = scene.textures.getTexture(i);
            assertEquals(512, texture.getWidth());
        }
        String fragment = host.gpu.shaderSources.values().stream()
                .filter(s -> s.contains("texFragBase")).reduce((a, b) -> b).get();
        assertTrue(fragment.contains("mix(from,to,u_progress)"));
        assertFalse(fragment.contains("u_mat4"));
        assertFalse(fragment.contains("u_light"));
        assertEquals(0, host.gpu.uniforms.get("u_texture0"));
        assertEquals(1, host.gpu.uniforms.get("u_texture1"));
        assertEquals(scene.textures.getTexture(0).getTextureObjectHandle(), (int) host.gpu.boundTextures.get(0));
        assertEquals(scene.textures.getTexture(1).getTextureObjectHandle(), (int) host.gpu.boundTextures.get(1));
        System.out.println("wallpaper: background " + scene.bgWidth + "x" + scene.bgHeight
                + ", mesh " + scene.sceneMesh.getNumVertices() + " vertices");
    }
}
