/*
 * Only AdController sets it, and only LOADING and LOADED block a new load.
 */
package com.elvovia.ad;

/**
 * Where an ad object is in its life.
 */
public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWING,
    CLOSED,
    ERROR
}
