/*
 * Plain holder for a register response: command, callback and logging strings plus nested
 * RegisterParams.
 */
package com.solrotix.web;

public class RegisterResponse {

    public String commandname;
    public String loggingcallback;
    public String testObj;

    public RegisterParams params;

    public String callBack;
    public String commandName;
    public String loggingCallback;
}
