/*
 * Contract for saving, reloading and deleting a transfer's progress record so an interrupted
 * transfer can resume.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import java.io.Serializable;

public interface BreakpointSupport<Odometer extends Serializable> {

    /**
     * 将传输状态进行本地化保存
     * 
     * @param odometer
     */
    public void persistOdometer(Odometer odometer);

    /**
     * 将存本地的传输状态读回
     * 
     * @return
     */
    public Odometer loadOdometer();

    public void removeOdometer();
}
