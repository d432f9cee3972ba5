/*
 * Marks its file as Internal but reads the bytes straight from the app's assets through the
 * Context, so libGDX loaders that call read get an asset stream.
 */
package com.soldarex;

import android.content.Context;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A libGDX file over one of the app's assets, read as it is.
 */
public final class TextureProvider extends FileHandle {

    private final Context context;

    public TextureProvider(String fileName, Context context, int key) {
        super(fileName, Files.FileType.Internal);
        this.context = context;
    }

    @Override
    public InputStream read() {
        try {
            return context.getAssets().open(path());
        } catch (IOException e) {
            // read cannot throw IOException, so a missing asset becomes libGDX's unchecked
            // exception.
            throw new GdxRuntimeException("Couldn't read asset " + path(), e);
        }
    }
}
