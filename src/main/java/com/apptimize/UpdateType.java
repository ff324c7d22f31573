package com.apptimize;

/** The kind of an ApptimizeInstantUpdateOrWinnerInfo. */
public enum UpdateType {
    INSTANT_UPDATE,
    WINNER
}
