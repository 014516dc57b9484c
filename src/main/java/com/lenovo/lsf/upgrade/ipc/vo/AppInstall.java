package com.lenovo.lsf.upgrade.ipc.vo;

/**
 * The app an UpgradeInstall is made for (kept by UpgradeInstall.getInstance). The tree reads no
 * field of it.
 */
public class AppInstall {
}
