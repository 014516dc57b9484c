/*
 * Subtype of ItemInfo that adds no fields or behavior of its own.
 */
package com.lenovo.launcher;

public class ThirdPartiesItemInfo extends ItemInfo {
}
