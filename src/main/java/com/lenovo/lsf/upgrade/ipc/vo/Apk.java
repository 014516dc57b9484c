package com.lenovo.lsf.upgrade.ipc.vo;

/**
 * An APK entry of the update service's answer, listed by Apks. The tree reads no field of it.
 */
public class Apk {
}
