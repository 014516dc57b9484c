/*
 * Adds nothing to MainActivity; it runs the same screen under its own class name.
 */
package com.lenovo.laweather.activity;

public class WelcomActivity2 extends MainActivity {
}
