/*
 * Mutable holder pairing a cancel flag with the future of a running transfer, so a cancel request
 * can be recorded alongside that transfer's future.
 */
package com.lenovo.leos.cloud.lcp.file.impl;

import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;

public class CancelEntity {
    
    /**
     * Plain field with no synchronization; false until setCancel is called.
     */
    private boolean isCancel;
    private PilotFuture pilotFuture;
    
    public CancelEntity() {
    }
    
    public boolean isCancel() {
        return isCancel;
    }
    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }
    public PilotFuture getPilotFuture() {
        return pilotFuture;
    }
    public void setPilotFuture(PilotFuture pilotFuture) {
        this.pilotFuture = pilotFuture;
    }

    @Override
    public String toString() {
        return "CancelEntity [isCancel=" + isCancel + ", pilotFuture=" + pilotFuture + "]";
    }
}
