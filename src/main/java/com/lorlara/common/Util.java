package com.lorlara.common;

/**
 * Small helpers shared by the games.
 */
public final class Util
{
    private Util()
    {
    }

    /** The value t of the way from from to to, with t held to 0..1. */
    public static int interpolate(final float t, final int from, final int to)
    {
        // With t = 1.5 held to 1, 200 to -100 gives -100. The cast truncates toward zero.
        final float held = Math.max(0F, Math.min(1F, t));
        return (int) (from + (to - from) * held);
    }
}
