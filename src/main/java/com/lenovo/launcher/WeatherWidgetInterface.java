/*
 * Implemented by the weather widget views so each can log its kind.
 */
package com.lenovo.launcher;

public interface WeatherWidgetInterface {
    void printSelf();
}
