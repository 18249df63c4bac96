/*
 * Stand-in for the Facebook SDK 3 GraphUser: the app reads none of its fields.
 */
package com.facebook.model;

/**
 * Declares no getters, unlike the SDK's GraphUser.
 */
public interface GraphUser {
}
