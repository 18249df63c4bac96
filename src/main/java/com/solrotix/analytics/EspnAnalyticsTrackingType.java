/*
 * Names the three ways a call can be routed: Omniture, Localytics, or both.
 */
package com.solrotix.analytics;

/**
 * enum type for tracking systems in place
 */
public enum EspnAnalyticsTrackingType {
    OMNITURE("Omniture"),
    LOCALYTICS("Localytics"),
    /**
     * The earlier constants' toString values are joined here, giving "Omniture and Localytics".
     */
    OMNITURE_LOCALYTICS(OMNITURE + " and " + LOCALYTICS);

    private final String name;

    EspnAnalyticsTrackingType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
