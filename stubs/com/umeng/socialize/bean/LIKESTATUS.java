/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): the like state of an entity.
 */
package com.umeng.socialize.bean;

public enum LIKESTATUS {
	LIKE, UNLIKE
}
