package com.lorlara.farmlib.ui;

import android.os.Bundle;

import com.lorlara.farmfree.R;
import com.lorlara.farmlib.AngryFarm;

/**
 * The about screen: the about art, and the game's name and version.
 */
public final class AboutScreen extends BirdsActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, as every screen does.
        AngryFarm.appContext = getApplicationContext();
        setContentView(R.layout.about);
    }
}
