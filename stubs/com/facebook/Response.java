/*
 * Stand-in for the Facebook SDK 3 Response: the empty answer of the Request stand-in.
 */
package com.facebook;

public class Response {

	Response() {
	}
}
