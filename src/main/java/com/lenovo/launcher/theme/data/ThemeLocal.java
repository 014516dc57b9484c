/*
 * Shared abstract parent of the local theme classes; only forwards identity.
 */
package com.lenovo.launcher.theme.data;

public abstract class ThemeLocal extends Theme {

    public ThemeLocal(String identity) {
        super(identity);
    }
    
}
