/*
 * Event object carrying one flag that marks internet connectivity as lost.
 */
package com.rennerel.quotez.network;

public class InternetConnectivityLostEvent {

    public boolean isConnetionLost;

    public InternetConnectivityLostEvent(boolean isLost){
        this.isConnetionLost = isLost;
    }

    public boolean isConnetionLost() {
        return isConnetionLost;
    }
}
