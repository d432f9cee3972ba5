/*
 * Composes a colour matrix from a preset mode, an optional clock-driven hue turn and an optional
 * inversion, each step multiplied onto the right of the matrix so far; every call builds new
 * Matrix4 objects.
 */
package com.soldarex;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.MathUtils;

/**
 * Colour matrices for the shader's texFragBase *= u_mat4, where the colour is a row vector. Each
 * matrix below is written with one row an output channel (r, g, b, a) and one column an input
 * channel; Matrix4 reads its values column by column, which gives the shader exactly that.
 */
public final class ColorUtils {

    /** Seconds for one turn of the hue while the colours change by themselves. */
    static final float AUTO_PERIOD = 60f;

    /** The colour modes of settings_color_select_key: original, grey, sepia, night. */
    private static final float[][] MODES = {
            {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1},
            {.299f, .587f, .114f, 0, .299f, .587f, .114f, 0, .299f, .587f, .114f, 0, 0, 0, 0, 1},
            {.393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0, 0, 0, 0, 1},
            {.4f, 0, 0, 0, 0, .5f, 0, 0, 0, 0, .9f, 0, 0, 0, 0, 1},
    };

    /** 1 - c for r, g and b, through the alpha of an opaque colour. */
    private static final float[] INVERT = {-1, 0, 0, 1, 0, -1, 0, 1, 0, 0, -1, 1, 0, 0, 0, 1};

    /**
     * The colour mode, then the hue turned by the clock when auto is on, then the inversion.
     * A mode out of range is the original colour.
     */
    public static Matrix4 buildColorMatrix(int colorMode, boolean invert, boolean auto) {
        Matrix4 matrix = new Matrix4(MODES[colorMode >= 0 && colorMode < MODES.length ? colorMode : 0]);
        if (auto) {
            // Worked through: 15 000 ms into a 60 000 ms period gives angle 2π x 0.25 = π/2; the
            // modulo keeps the millisecond count small before the float division.
            float angle = MathUtils.PI2 * (System.currentTimeMillis() % (long) (AUTO_PERIOD * 1000)) / (AUTO_PERIOD * 1000);
            matrix.mul(new Matrix4(hueRotation(angle)));
        }
        if (invert) matrix.mul(new Matrix4(INVERT));
        return matrix;
    }

    /** Turns the hue about the grey axis, keeping the luminance. */
    static float[] hueRotation(float angle) {
        // At angle 0, c is 1 and s is 0, so each diagonal entry sums to 1 (.213 + .787, .715 +
        // .285, .072 + .928) and the others cancel, giving the identity; auto therefore starts
        // each period at the unturned colour.
        float c = MathUtils.cos(angle), s = MathUtils.sin(angle);
        return new float[]{
                .213f + c * .787f - s * .213f, .715f - c * .715f - s * .715f, .072f - c * .072f + s * .928f, 0,
                .213f - c * .213f + s * .143f, .715f + c * .285f + s * .140f, .072f - c * .072f - s * .283f, 0,
                .213f - c * .213f - s * .787f, .715f - c * .715f + s * .715f, .072f + c * .928f + s * .072f, 0,
                0, 0, 0, 1};
    }
}
