/*
 * Keeps the set of running effects and recomputes frameDelay on every change, so readers on any
 * thread need only one volatile int rather than the set.
 */
package com.soldarex;

import java.util.EnumSet;

/**
 * The effects that are running now. While any of them runs a frame takes a short time, and a
 * long one when all are idle, so an idle wallpaper draws seldom.
 */
public final class FeatureFlags {

    public enum FeatureFlag { scroll, parallax, autoBG, ripple, autoColor, light, particle }

    /** Milliseconds a frame: about 60 frames a second while an effect runs, 10 while all are idle. */
    static final int ACTIVE_DELAY = 16, IDLE_DELAY = 100;

    private static final EnumSet<FeatureFlag> running = EnumSet.noneOf(FeatureFlag.class);

    public static volatile int frameDelay = IDLE_DELAY;

    public static synchronized void set(FeatureFlag flag, boolean on) {
        if (on) running.add(flag);
        else running.remove(flag);
        // Worked through: turning ripple on from an empty set gives 16; turning it off again, with
        // nothing else running, gives 100. Adding a flag twice changes nothing.
        frameDelay = running.isEmpty() ? IDLE_DELAY : ACTIVE_DELAY;
    }

    public static synchronized boolean isSet(FeatureFlag flag) {
        return running.contains(flag);
    }
}
