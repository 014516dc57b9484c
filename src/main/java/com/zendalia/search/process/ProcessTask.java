/*
 * Runnable that runs a network task synchronously on whichever thread starts it, such as the
 * per-task thread NetProcessor creates.
 */
package com.zendalia.search.process;

import com.zendalia.search.net.NetTask;

class ProcessTask implements Runnable {

    final NetProcessor processor;

    final NetTask request;

    ProcessTask(NetProcessor processor, NetTask request) {
        this.processor = processor;
        this.request = request;
    }

    @Override
    public void run() {

        request.execute();

    }

}
