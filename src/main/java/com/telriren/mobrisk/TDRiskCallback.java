package com.telriren.mobrisk;

/**
 * Receives the black box, or an error message in its place.
 */
public interface TDRiskCallback {

    void onEvent(String blackBox);
}
