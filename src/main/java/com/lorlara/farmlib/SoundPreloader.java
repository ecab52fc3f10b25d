/*
 * When run, loads the game's sound clips into SoundPlayer with the stored context, one call per
 * clip in a fixed order. Because it is a Runnable, it can be handed to a thread so the loading
 * runs away from the caller. Every call passes 2 as its last argument except the first, which
 * loads the select clip with 1; select is then loaded again with 2.
 */
package com.lorlara.farmlib;

import android.content.Context;

import com.lorlara.common.SoundPlayer;
import com.lorlara.farmfree.R;

final class SoundPreloader implements Runnable {

    private Context context;

    SoundPreloader(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SoundPlayer.loadSound(context, R.raw.select, 1);
        SoundPlayer.loadSound(context, R.raw.ambiance1, 2);
        SoundPlayer.loadSound(context, R.raw.back, 2);
        SoundPlayer.loadSound(context, R.raw.chickencrow, 2);
        SoundPlayer.loadSound(context, R.raw.cow1, 2);
        SoundPlayer.loadSound(context, R.raw.cow2, 2);
        SoundPlayer.loadSound(context, R.raw.endlevel1, 2);
        SoundPlayer.loadSound(context, R.raw.goat1, 2);
        SoundPlayer.loadSound(context, R.raw.hay1, 2);
        SoundPlayer.loadSound(context, R.raw.heavywoodcrash, 2);
        SoundPlayer.loadSound(context, R.raw.hitwoodbreak, 2);
        SoundPlayer.loadSound(context, R.raw.horsesnort, 2);
        SoundPlayer.loadSound(context, R.raw.horsewhinny, 2);
        SoundPlayer.loadSound(context, R.raw.pop, 2);
        SoundPlayer.loadSound(context, R.raw.pullback, 2);
        SoundPlayer.loadSound(context, R.raw.release, 2);
        SoundPlayer.loadSound(context, R.raw.select, 2);
        SoundPlayer.loadSound(context, R.raw.woodcrash, 2);
        SoundPlayer.loadSound(context, R.raw.yahoo1, 2);
    }
}
