package com.lorlara.farmlib.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.lorlara.common.SoundPlayer;
import com.lorlara.farmfree.R;
import com.lorlara.farmlib.AngryFarm;

/**
 * A subclass of {@link Activity} which starts and stops the common Theme Song
 * as its subclasses are resumed and paused.
 */
public class BirdsActivity extends Activity
{
    /**
     * Held statically so every subclass shares one player; null whenever no song is playing.
     */
    static private MediaPlayer themeSong;
    /**
     * Set by soundStarted for the theme resource; stays -1 until then.
     */
    private static int currentSoundId = -1;

    /**
     * Initiates playing of the Theme song
     */
    static public void startThemeSong(final Context context)
    {
        if (SoundPlayer.isEnabled())
        {
            // A new player is created on each call; the previous one is stopped and released
            // first, so only one plays.
            stopThemeSong();
            themeSong = MediaPlayer.create(context, R.raw.barnyardthrowdown);
            // A failure to start is only logged; the player is still kept so stopThemeSong can
            // release it.
            try
            {
                themeSong.setLooping(true);
                themeSong.start();
            }
            catch (Exception e)
            {
                Log.e("AngryFarm", "Could not play theme song: ", e);
            }
        }
    }

    /**
     * Stops the currently playing Theme song
     */
    static public void stopThemeSong()
    {
        // Safe to call repeatedly: after release the field is null and later calls do nothing.
        if (themeSong != null)
        {
            themeSong.stop();
            themeSong.release();
            themeSong = null;
        }
    }

    /**
     * Overridden to stop the Theme song if no ad is being shown
     */
    @Override
    protected void onPause()
    {
        // While an ad is shown the music keeps running across the pause, so the ad does not
        // silence the game.
        if (!AngryFarm.isAdShown())
        {
            stopThemeSong();
            SoundPlayer.reset();
        }
        super.onPause();
    }

    /**
     * Overridden to play the Theme song if no ad is being shown or if the game
     * is paused.
     */
    @Override
    protected void onResume()
    {
        if (!AngryFarm.isAdShown())
        {
            AngryFarm.loadSounds(this);
        }
        // A paused game restarts the theme even when an ad was shown.
        if (!AngryFarm.isAdShown() || AngryFarm.isPaused())
        {
            startThemeSong(this);
        }
        // Both flags are cleared on every resume, so they only describe the pause that just ended.
        AngryFarm.setPaused(false);
        AngryFarm.setAdShown(false);
        super.onResume();
    }

    /**
     * Records the sound id of the Theme Song when it starts, and stops the
     * Theme Song while the game is paused.
     */
    public void soundStarted(final int resId, final int soundId)
    {
        // Only the theme resource updates the recorded id; other sounds leave it unchanged.
        if (resId == R.raw.barnyardthrowdown)
        {
            currentSoundId = soundId;
        }
        // Any sound starting while paused stops the theme, not only the theme itself.
        if (AngryFarm.isPaused())
        {
            stopThemeSong();
        }
    }
}
