package com.brisavio.remotecamera;

/**
 * The Class CommonUtility.
 */
public class CommonUtility
{
    public static final String PLAYER_EXTRA = "player_extra_url";

    public static final String LOG_TAG = "General";
}
