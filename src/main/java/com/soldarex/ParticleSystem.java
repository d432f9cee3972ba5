/*
 * Creates the particle images from one shared texture and adds each to both a public list and the
 * scene2d group that draws them.
 */
package com.soldarex;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The light particles: images of one texture inside a group; WallpaperGlobals moves them.
 */
public final class ParticleSystem {

    public final List<Image> actors = new ArrayList<>();

    private final Texture texture;
    private final Group group;

    public ParticleSystem(Texture texture, Group group) {
        this.texture = texture;
        this.group = group;
    }

    /** Adds quantity images to the group, each the texture's size times size. */
    public void configure(int quantity, float size) {
        // Appends without clearing, so a second call adds more images.
        for (int i = 0; i < quantity; i++) {
            Image image = new Image(texture);
            // Worked through: a 32 x 32 texture with size 0.5 gives 16 x 16 images.
            image.setSize(texture.getWidth() * size, texture.getHeight() * size);
            actors.add(image);
            group.addActor(image);
        }
    }
}
