package com.google.ads;

/**
 * Stand-in for the ad library's ad request. It carries nothing: the stand-in fetches no ads.
 */
public class d
{
}
