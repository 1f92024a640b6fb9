package com.netease.yofun.external;

/**
 * Stand-in for the MuMu channel SDK (not the real SDK): the game events reported with
 * uploadGameEventInfo.
 */
public enum GameEventType {
    ROLE_CREATE_SUCCESS,
    LOGIN_SUCCESS,
    ROLE_UPGRADE
}
