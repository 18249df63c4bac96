/*
 * Plain holder of public string fields for register parameters, with no behaviour.
 */
package com.solrotix.web;

public class RegisterParams {

    public String RED;
    public String BLUE;

    public String action;

    public String blue;
    public String red;
    public String swid;
    public String username;
}
