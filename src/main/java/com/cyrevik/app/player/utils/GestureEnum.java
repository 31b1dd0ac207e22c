/*
 * Names the three gesture kinds the player tells apart: volume, brightness and progress.
 */
package com.cyrevik.app.player.utils;

//手势
public enum GestureEnum {
    VOLUM, BRIGHTNESS, PROGRESS
}
