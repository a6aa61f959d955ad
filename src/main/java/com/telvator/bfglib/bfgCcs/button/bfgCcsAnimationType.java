package com.telvator.bfglib.bfgCcs.button;

/**
 * The animations a CCS button can play, as named by bfgCcsButtonParam's "type".
 */
public enum bfgCcsAnimationType {
    bfgCcsAnimationTypeNone,
    bfgCcsAnimationTypePulse,
    bfgCcsAnimationTypeWiggle,
    bfgCcsAnimationTypeBounce,
    bfgCcsAnimationTypeShake
}
