package com.lenovo.lsf.account;

/**
 * The device facts under the account package, where UserAuthen and the cloud library look for
 * them: the same class as com.lenovo.lsf.util.PsDeviceInfo (its static members are inherited).
 */
public class PsDeviceInfo extends com.lenovo.lsf.util.PsDeviceInfo {
}
