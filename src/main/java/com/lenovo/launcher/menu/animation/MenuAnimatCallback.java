/*
 * Notified when a menu expand or collapse animation starts and ends.
 */
package com.lenovo.launcher.menu.animation;

public interface MenuAnimatCallback {
    
	public void startAnimationFromMap(boolean isExpend, Object view);
	
	public void endAnimationFromMap(boolean isExpend, Object view);
}
