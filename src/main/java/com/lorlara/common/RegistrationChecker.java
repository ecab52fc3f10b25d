package com.lorlara.common;

import android.app.Activity;

import com.lorlara.farmlib.AngryFarm;

/**
 * Asks the maker's registration service whether this copy is registered. A registered copy is
 * the full game; any other answer leaves the free build, with its ads.
 */
public final class RegistrationChecker
{
    private RegistrationChecker()
    {
    }

    /**
     * Only a registered answer changes the flag. Nothing here sets it back, so any other answer
     * keeps the free build and its ads.
     */
    public static void checkRegistration(final Activity activity)
    {
        if (RegistrationService.isRegistered(activity.getPackageName()))
        {
            AngryFarm.freeVersion = false;
        }
    }
}
