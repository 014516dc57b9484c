/*
 * A type that can hand out a `TaskAssistant` for transfer tasks.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

public interface TaskAssistantSuppliable {
    TaskAssistant getTaskAssistant();
}
