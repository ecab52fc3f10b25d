package com.google.ads;

/**
 * Stand-in for the ad library's ad listener (the ad library can't be had here):
 * d() when an ad failed to load, e() when one was received.
 */
public interface e
{
    void d();

    void e();
}
