package com.lorlara.common;

/**
 * Stand-in for the maker's registration service, which can't be had here. It always answers
 * "not registered".
 */
public final class RegistrationService
{
    private RegistrationService()
    {
    }

    public static boolean isRegistered(final String packageName)
    {
        return false;
    }
}
