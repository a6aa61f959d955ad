package com.telvator.bfglib.bfgCcs.button;

/**
 * Told when the player taps a shown CCS button. The button is already hidden by then.
 */
public interface bfgCcsButtonTapListener {
    void onCcsButtonTapped(bfgCcsDialogButton button);
}
