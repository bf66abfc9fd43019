/*
 * Holds a list of particle emitters and drives them as one effect. load parses effect text into
 * emitters, replacing any earlier ones, and setImages then gives each emitter a sprite from an
 * atlas; loadWithAtlas does both in that order, since the image paths come from the parsed
 * emitters. After start, update and draw forward to each emitter in list order, and isComplete
 * reports when all of them are done.
 */
package com.galravo.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ParticleEffect implements Disposable {

    private final Array<ParticleEmitter> emitters;
    private boolean ended;

    public ParticleEffect() {
        emitters = new Array(8);
    }

    /**
     * Each emitter is rebuilt with ParticleEmitter's copy constructor, so the copy's emitters are
     * separate objects from the source's.
     */
    public ParticleEffect(ParticleEffect effect) {
        emitters = new Array(true, effect.emitters.size);
        for (int i = 0, n = effect.emitters.size; i < n; i++)
            emitters.add(new ParticleEmitter(effect.emitters.get(i)));
    }

    public void start() {
        for (int i = 0, n = emitters.size; i < n; i++)
            emitters.get(i).start();
    }

    public void update(float delta) {
        for (int i = 0, n = emitters.size; i < n; i++)
            emitters.get(i).update(delta);
    }

    public void draw(Batch spriteBatch) {
        for (int i = 0, n = emitters.size; i < n; i++)
            emitters.get(i).draw(spriteBatch);
    }

    /**
     * With no emitters the loop never runs, so an empty effect counts as complete at once and a
     * ParticleActor holding it removes itself on its first act.
     */
    public boolean isComplete() {
        for (int i = 0, n = emitters.size; i < n; i++) {
            ParticleEmitter emitter = emitters.get(i);
            if (!emitter.isComplete()) return false;
        }
        return true;
    }

    public void setPosition(float x, float y) {
        for (int i = 0, n = emitters.size; i < n; i++)
            emitters.get(i).setPosition(x, y);
    }

    public void loadWithAtlas(String effectText, TextureAtlas atlas) {
        loadFromText(effectText);

        // A null imagesDir means the atlas keys are the bare file names.
        setImages(atlas, null);
    }

    public void loadFromText(String effectText) {
        // getBytes encodes with the platform's default charset.
        InputStream stream = new ByteArrayInputStream(effectText.getBytes());
        load(stream);
    }

    public void load(InputStream effectStream) {
        // Clearing first makes a second load replace the emitters rather than append to them.
        emitters.clear();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(effectStream), 512);
            while (true) {
                emitters.add(new ParticleEmitter(reader));
                if (reader.readLine() == null) break; // Dumb way to skip empty line before reading following emitters.
                if (reader.readLine() == null) break; // Dumb way to skip empty line before reading following emitters.
            }
        } catch (IOException ex) {
            // Read errors are rethrown unchecked; the finally still closes the reader, and through
            // it the stream.
            throw new GdxRuntimeException("Error loading effect: " , ex);
        } finally {
            StreamUtils.closeQuietly(reader);
        }
    }

    /**
     * Sets a sprite for each particle emitter from the atlas, using the emitter's image file name without extension,
     * prefixed with imagesDir when given, as the key. Throws if the atlas has no such image.
     */
    public void setImages(TextureAtlas atlas, String imagesDir) {
        for (int i = 0, n = emitters.size; i < n; i++) {
            ParticleEmitter emitter = emitters.get(i);
            String imagePath = emitter.getImagePaths().isEmpty() ? null : emitter.getImagePaths().first();
            if (imagePath == null) continue;

            // Example: particles\star.png becomes particles/star.png, then star.png, then star;
            // with imagesDir fx/ the key is fx/star. Only an emitter's first image path is used.
            String imageName = new File(imagePath.replace('\\', '/')).getName();
            int lastDotIndex = imageName.lastIndexOf('.');
            if (lastDotIndex != -1) imageName = imageName.substring(0, lastDotIndex);
            if (imagesDir != null) imageName = imagesDir + imageName;
            Sprite sprite = atlas.createSprite(imageName);
            if (sprite == null)
                throw new IllegalArgumentException("SpriteSheet missing image: " + imageName);
            emitter.setSprites(Array.with(sprite));
        }
    }

    @Override
    public void dispose() {
        if (ended) {
            for (int i = 0; i < emitters.size; i++)
                emitters.get(i).getSprites().first().getTexture().dispose();
        }
    }
}
