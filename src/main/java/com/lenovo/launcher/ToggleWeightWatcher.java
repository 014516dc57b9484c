/*
 * Activity subclass with no members, so it only inherits Activity behaviour.
 */
package com.lenovo.launcher;

import android.app.Activity;

public class ToggleWeightWatcher extends Activity{
}
