package com.zendalia.search.process;

import com.zendalia.log.Logger2;
import com.zendalia.search.net.TaskDispatcher;
import com.zendalia.search.net.NetTask;
import com.zendalia.search.net.NetTaskListener;

/**
 * Base class for one-shot requests. The processor registers itself as its task's listener.
 */
public abstract class NetProcessor implements NetTaskListener {

    private TaskDispatcher callback = null;

    private void startTask(NetTask task) {

        ProcessTask pt = new ProcessTask(this, task);
        new Thread(pt, task.getName()).start();

    }

    private void dispatchTask(NetTask task) {
        if (callback != null) {
            callback.submit(task);
        }

    }

    public void setCallback(TaskDispatcher callback) {
        this.callback = callback;
    }

    protected abstract NetTask createRequest();

    /**
     * 开始处理
     */
    public void execute() {

        NetTask task = createRequest();

        Logger2.debug("AbstractNetProcessor", task.getName() + "  start process");
        task.setListener(this);
        // Without a TaskDispatcher, each request gets its own new thread named after the task.
        // Otherwise the task is passed to the dispatcher.
        if (callback == null) {
            startTask(task);
        } else {
            dispatchTask(task);
        }
    }
}
