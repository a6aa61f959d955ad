/*
 * Holds the bfgCcsButtonParam of one placement, fixed at construction and returned as it is.
 */
package com.telvator.bfglib.bfgCcs.manager;

import com.telvator.bfglib.bfgCcs.button.bfgCcsButtonParam;

/**
 * A CCS placement: the button it shows.
 */
public class bfgCcsPlacementParam {
    private final bfgCcsButtonParam mCcsButtonParam;

    public bfgCcsPlacementParam(bfgCcsButtonParam ccsButtonParam) {
        mCcsButtonParam = ccsButtonParam;
    }

    public bfgCcsButtonParam getCcsButtonParam() {
        return mCcsButtonParam;
    }
}
