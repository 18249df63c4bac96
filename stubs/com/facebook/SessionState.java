/*
 * Stand-in for the Facebook SDK 3 SessionState: the states of the Session stand-in.
 */
package com.facebook;

/**
 * Lacks the SDK's token-loaded, token-updated and login-failure states.
 */
public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED
}
