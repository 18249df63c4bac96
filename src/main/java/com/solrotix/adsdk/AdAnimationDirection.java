/*
 * Maps each ad animation direction to a fixed integer; -1 marks a direction string that matched
 * none of the four.
 */
package com.solrotix.adsdk;

import java.io.Serializable;

enum AdAnimationDirection implements Serializable {
	ANIMATION_DIRECTION_UNKNOWN(-1),
	ANIMATION_DIRECTION_UP(0),
	ANIMATION_DIRECTION_DOWN(1),
	ANIMATION_DIRECTION_LEFT(2),
	ANIMATION_DIRECTION_RIGHT(3);
    private int value;
    public int getValue() {
        return value;
    }
    AdAnimationDirection(int i) {
        value = i;
    }
}
