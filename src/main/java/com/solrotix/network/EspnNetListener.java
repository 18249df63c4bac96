package com.solrotix.network;

/**
 * This interface is the communication layer for an EspnNetRequest object.
 */
public interface EspnNetListener {
    /**
     * This is the callback method that will be invoked once the network
     * request has finished processing.
     *
     * @param aNetRequest EspnNetRequest that is ready to be received into the application.
     */
    public void onNetworkResponse(EspnNetRequest aNetRequest);
}
