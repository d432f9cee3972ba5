/*
 * createMesh sizes a grid to the covering rectangle, builds its index buffer once and fills the
 * vertices; updateMesh then refills every vertex each frame from the render offsets and the
 * ripple's age, which setPosition resets. Vertex positions never change after creation; only the
 * texture coordinates move, so the picture shifts and bends inside a fixed grid.
 */
package com.soldarex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * A grid mesh: the width x height rectangle fitted to cover the screen and centred, with
 * `divisions` cells to WallpaperGlobals.unit. Each vertex has a position in -1..1 and texture
 * coordinates running 0..1 over the rectangle, v downwards; the triangles run clockwise, as the
 * scene culls front faces. updateMesh shifts the texture by the render offsets and bends it round
 * the ripple centre.
 */
public final class WallpaperScene {

    /** Seconds a ripple lasts, cells its ring runs a second, and its height in cells. */
    static final float RIPPLE_LIFE = 2f, RIPPLE_SPEED = 12f, RIPPLE_HEIGHT = 0.4f;

    int columns, rows, divisions;
    /** Cell size, and the grid's top left corner from the screen's, in pixels. */
    float cellWidth, cellHeight, left, top;
    float[] vertices;
    /** The ripple centre in grid units from the screen's top left corner, and its age. */
    final Vector3 position = new Vector3();
    /**
     * Starting at RIPPLE_LIFE means no ripple shows until setPosition starts one.
     */
    float time = RIPPLE_LIFE;

    public Mesh createMesh(float width, float height, int divisions) {
        float fitWidth = TransitionTextures.fitWidth(width, height);
        float fitHeight = TransitionTextures.fitHeight(width, height);
        this.divisions = divisions;
        // Worked through: a 1440 x 1920 fit, 10 divisions and unit 1080 give round(13.3) = 13
        // columns and round(17.8) = 18 rows; the max keeps at least one cell.
        columns = Math.max(1, Math.round(fitWidth * divisions / WallpaperGlobals.unit));
        rows = Math.max(1, Math.round(fitHeight * divisions / WallpaperGlobals.unit));
        cellWidth = fitWidth / columns;
        cellHeight = fitHeight / rows;
        // Negative when the fit is wider: (1080 - 1440) / 2 = -180 puts the grid's left edge off
        // screen.
        left = (Gdx.graphics.getWidth() - fitWidth) / 2;
        top = (Gdx.graphics.getHeight() - fitHeight) / 2;

        // Indices are shorts, so the vertex count (columns + 1) x (rows + 1) must stay within the
        // short range.
        short[] indices = new short[columns * rows * 6];
        int k = 0;
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < columns; i++) {
                // a b over c d on the screen: a b d and d c a run clockwise.
                short a = (short) (j * (columns + 1) + i), b = (short) (a + 1);
                short c = (short) (a + columns + 1), d = (short) (c + 1);
                indices[k++] = a; indices[k++] = b; indices[k++] = d;
                indices[k++] = d; indices[k++] = c; indices[k++] = a;
            }
        }
        // Five floats per vertex, x y z then s t, in the order of the Position and TexCoords
        // attributes.
        vertices = new float[(columns + 1) * (rows + 1) * 5];
        Mesh mesh = new Mesh(false, (columns + 1) * (rows + 1), indices.length,
                VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        mesh.setIndices(indices);
        fill(mesh, false, 0, 0);
        return mesh;
    }

    /**
     * renderX and renderY are the background's offset as a share of its size (x right, y up);
     * with ripple on, a ring runs out from the ripple centre and fades over RIPPLE_LIFE.
     */
    public void updateMesh(Mesh mesh, boolean ripple, float renderX, float renderY) {
        time += Gdx.graphics.getDeltaTime();
        fill(mesh, ripple && time < RIPPLE_LIFE, renderX, renderY);
    }

    /** Moves the ripple centre here and starts a new ripple. */
    public void setPosition(Vector3 position) {
        this.position.set(position);
        time = 0;
    }

    private void fill(Mesh mesh, boolean rippling, float renderX, float renderY) {
        float width = Gdx.graphics.getWidth(), height = Gdx.graphics.getHeight();
        // Worked through: 0.5 s into a ripple the ring has reached 6 cells and the fade is 0.75.
        float ring = time * RIPPLE_SPEED, fade = 1 - time / RIPPLE_LIFE;
        int v = 0;
        for (int j = 0; j <= rows; j++) {
            for (int i = 0; i <= columns; i++) {
                float x = left + i * cellWidth, y = top + j * cellHeight;
                // Subtracting renderX moves the picture right; t runs downwards, so adding renderY
                // moves it up.
                float s = (float) i / columns - renderX, t = (float) j / rows + renderY;
                if (rippling) {
                    // Screen pixels become grid units, the units of the ripple centre.
                    float dx = x * divisions / WallpaperGlobals.unit - position.x;
                    float dy = y * divisions / WallpaperGlobals.unit - position.y;
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    // A zero distance would divide by zero below, and points outside the ring stay
                    // where they are.
                    if (distance > 0 && distance < ring) {
                        float wave = RIPPLE_HEIGHT * fade * MathUtils.sin(ring - distance) / (1 + distance * 0.1f);
                        // The wave pushes the sample outwards from the centre, one cell being
                        // 1/columns of the texture across and 1/rows down.
                        s += dx / distance * wave / columns;
                        t += dy / distance * wave / rows;
                    }
                }
                // Pixels from the top left become clip space, -1..1 with y flipped to run upwards.
                vertices[v++] = 2 * x / width - 1;
                vertices[v++] = 1 - 2 * y / height;
                vertices[v++] = 0;
                vertices[v++] = s;
                vertices[v++] = t;
            }
        }
        mesh.setVertices(vertices);
    }
}
