package com.lenovo.launcher;

import java.util.ArrayList;
import java.util.Map;

/**
 * Source of the apps to sort into category containers: category name → the apps of that
 * category, each as "packageName/className/title".
 */
public interface CategoryAppsDataInterface {
	Map<String, ArrayList<String>> getCategoryApps();
}
