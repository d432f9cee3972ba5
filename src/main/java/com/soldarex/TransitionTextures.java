/*
 * Loads a numbered sequence of images as libGDX textures through an AssetManager and keeps the
 * sizes needed to draw them scaled to cover the screen. loadTextures builds each path as prefix +
 * number + suffix, loads the first image at once to derive the sizes and offsets, and queues the
 * rest. update, polled repeatedly, copies the finished textures into the array once the queue
 * empties, while getTexture blocks when asked for one that is not ready. resize recomputes the
 * same sizes from the first texture for a new scale.
 */
package com.soldarex;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

public final class TransitionTextures {

    //Texture image sizes after scaling/cropping
    public float baseWidth = 1024f;
    public float baseHeight = 1024f;

    //Offsets of the scaled image, for rendering.
    public float offsetX = 0f;
    public float offsetY = 0f;

    //Actual dimensions of texture image.
    public int textureWidth = 1024;
    public int textureHeight = 1024;

    public float drawWidth = 1024f;
    public float drawHeight = 1024f;

    private Texture[] textures;
    private AssetManager assetManager;
    private String pathPrefix;
    private String pathSuffix;
    private int[] textureIndexes;

    private boolean loaded = false;

    public TransitionTextures(){

        // Asset names are resolved as internal application files.
        assetManager = new AssetManager(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return Gdx.files.internal(fileName);
            }
        });
        // This registration is static, so the most recently constructed instance decides which
        // manager Texture uses.
        Texture.setAssetManager(assetManager);
    }

    public TransitionTextures(final Context context, final int resource){

        assetManager = new AssetManager(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName){
                // Each asset name is resolved through TextureProvider, together with the context
                // and resource id captured here.
                return new TextureProvider(fileName,context,resource);
            }
        });
        Texture.setAssetManager(assetManager);
    }


    /**
     * Uses the larger screen/texture ratio so the image covers the screen. A 1024x1024 texture on
     * a 1080x1920 screen gives ratios 1.05 and 1.875, so the width becomes 1920 and the sides
     * overflow.
     */
    static public float fitWidth(float width, float height){
        float widthRatio = Gdx.graphics.getWidth() / width;
        float heightRatio = Gdx.graphics.getHeight() / height;
        if(widthRatio>heightRatio){ //screen is more horizontal than this texture
            return widthRatio * width;
        } else { //screen equally or more vertical
            return heightRatio * width;
        }
    }

    /**
     * Uses the same factor as fitWidth, so the aspect ratio is kept; the 1024x1024 example gives
     * 1920.
     */
    static public float fitHeight(float width, float height){
        float widthRatio = Gdx.graphics.getWidth() / width;
        float heightRatio = Gdx.graphics.getHeight() / height;
        if(widthRatio>heightRatio){ //screen is more horizontal than this texture
            return widthRatio * height;
        } else { //screen equally or more vertical
            return heightRatio * height;
        }
    }

    /**
     * finishLoading completes the whole queue; a slot that update() has not copied yet is filled
     * from the asset manager.
     */
    public Texture getTexture(int index){
        //Block until loading is finished if this texture isn't loaded yet.
        if(!assetManager.isLoaded(pathPrefix + textureIndexes[index] + pathSuffix) ){
            // Requires loadTextures to have run first, because the path is built from its prefix,
            // indexes and suffix.
            assetManager.finishLoading();
        }
        if(textures[index] == null){
            // After finishLoading every queued asset is loaded, so get finds it.
            textures[index] = assetManager.get(pathPrefix + textureIndexes[index] + pathSuffix);
        }
        return textures[index];
    }



    /**
     * With a base width of 1920 and scale 1.2, drawWidth becomes 2304 and offsetX becomes 192,
     * half the overflow on each side.
     */
    public void resize(float scale){
        if(textures[0] != null){
            textureWidth = textures[0].getWidth();
        }
        if(textures[0] != null){
            textureHeight = textures[0].getHeight();
        }

        baseWidth = fitWidth(textureWidth, textureHeight);
        baseHeight = fitHeight(textureWidth, textureHeight);

        drawWidth = baseWidth * scale;
        drawHeight = baseHeight * scale;
        offsetX = (drawWidth - baseWidth) * 0.5f;
        offsetY = (drawHeight - baseHeight) * 0.5f;
    }

    public void loadTextures(String dirName, int[] texindexes, String extension, float scale){
        // the earlier set is released first; a texture in both sets loads again
        if(textureIndexes != null) for(int index : textureIndexes) assetManager.unload(pathPrefix + index + pathSuffix);

        pathPrefix = dirName;
        textureIndexes = texindexes;
        pathSuffix = extension;
        loaded = false;

        textures = new Texture[texindexes.length];

        // Nearest is used when the texture is shrunk and Linear when it is enlarged.
        TextureLoader.TextureParameter ltp = new TextureLoader.TextureParameter();
        ltp.minFilter = Texture.TextureFilter.Nearest;
        ltp.magFilter = Texture.TextureFilter.Linear;

        for(int i=0;i<textures.length;i++){
            switch(i){
                case 0:
                    //load the first texture synchronously.
                    assetManager.load(pathPrefix + texindexes[0] + pathSuffix,Texture.class, ltp);
                    // Blocks until this texture, and anything else already queued, has loaded, so
                    // the sizes below can be read at once.
                    assetManager.finishLoading();
                    textures[0] = assetManager.get(pathPrefix + texindexes[0] + pathSuffix);

                    textureWidth = textures[0].getWidth();
                    textureHeight = textures[0].getHeight();

                    baseWidth = fitWidth(textureWidth, textureHeight);
                    baseHeight = fitHeight(textureWidth, textureHeight);

                    drawWidth = baseWidth * scale;
                    drawHeight = baseHeight * scale;
                    offsetX = (drawWidth - baseWidth) * 0.5f;
                    offsetY = (drawHeight - baseHeight) * 0.5f;
                    break;

                default:
                    // Later textures are only queued; update or getTexture picks them up.
                    assetManager.load(pathPrefix + texindexes[i] + pathSuffix,Texture.class, ltp);
                    break;
            }
        }
    }


    public boolean update(){
        // manager.update() returns true once the queue is empty, and the loaded flag keeps the
        // copy to a single pass per loadTextures call. Slot 0 is skipped because loadTextures
        // already filled it.
        if(assetManager.update() && !loaded){
            for(int i = 1; i<textures.length;i++){
                textures[i] = assetManager.get(pathPrefix + textureIndexes[i] + pathSuffix);
            }
            loaded = true;
        }
        return loaded;
    }
}
