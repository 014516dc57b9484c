package com.lenovo.launcher;

/**
 * The "other widgets" entry of the widget list, shown when the launcher may not bind widgets
 * itself.
 */
public class WidgetOthers {
}
