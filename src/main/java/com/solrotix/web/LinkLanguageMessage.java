package com.solrotix.web;

/**
 * This class encapsulates a link language message.
 */
public class LinkLanguageMessage {

    /**
     * {@code commandName} specifies the action to be performed.
     */
    public String commandName;

    /**
     * {@code params} specifies the parameters that will be needed by the {@code commandName}.
     */
    public Object params;

    /**
     * {@code callBack} specifies the callback for the command.
     */
    public Object callBack;

}
