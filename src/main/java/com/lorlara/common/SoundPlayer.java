package com.lorlara.common;

import android.content.Context;
import android.media.SoundPool;

import com.lorlara.farmlib.ui.BirdsActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short sounds through one SoundPool. Sounds are loaded once by resource id; a disabled
 * player plays nothing.
 */
public final class SoundPlayer
{
    /**
     * At most 8 streams play at once; SoundPool stops a lower-priority stream to start another.
     */
    private static final int MAX_STREAMS = 8;
    private static SoundPool pool;
    private static final Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    private static boolean enabled = true;
    /** The activity that loaded the sounds, told of each sound that starts. */
    private static BirdsActivity listener;

    private SoundPlayer()
    {
    }

    /**
     * The pool is built on first use. A sound already loaded keeps its first id, so repeat calls
     * load nothing. The latest BirdsActivity to load becomes the listener.
     */
    public static synchronized void loadSound(final Context context, final int resId, final int priority)
    {
        if (pool == null)
        {
            pool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
        }
        if (!soundIds.containsKey(resId))
        {
            soundIds.put(resId, pool.load(context, resId, priority));
        }
        if (context instanceof BirdsActivity)
        {
            listener = (BirdsActivity) context;
        }
    }

    /** Returns the stream id that stopSound takes, or 0 when nothing was played. */
    public static synchronized int playSound(final int resId, final int priority)
    {
        // An unloaded resource, like a disabled player, plays nothing and returns 0.
        final Integer soundId = soundIds.get(resId);
        if (!enabled || soundId == null)
        {
            return 0;
        }
        // SoundPool loads asynchronously; a play before loading finishes gives stream 0.
        final int streamId = pool.play(soundId, 1F, 1F, priority, 0, 1F);
        if (listener != null)
        {
            listener.soundStarted(resId, streamId);
        }
        return streamId;
    }

    public static synchronized void stopSound(final int streamId)
    {
        if (pool != null)
        {
            pool.stop(streamId);
        }
    }

    public static void setEnabled(final boolean enabled)
    {
        SoundPlayer.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    /** Lets every sound go; they are loaded again before the next play. */
    public static synchronized void reset()
    {
        if (pool != null)
        {
            // Releasing frees every loaded sound, so the ids go with it; the next load builds a
            // new pool.
            pool.release();
            pool = null;
        }
        soundIds.clear();
        listener = null;
    }
}
