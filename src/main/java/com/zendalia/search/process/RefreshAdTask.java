/*
 * Runnable that sets the shared AdProcessor.refreshing flag and then executes the given ad
 * processor to fetch ads again.
 */
package com.zendalia.search.process;

import com.zendalia.log.Logger2;

class RefreshAdTask implements Runnable {

    final AdProcessor adProcessor;

    RefreshAdTask(AdProcessor processor) {
        adProcessor = processor;
    }

    @Override
    public void run() {

        AdProcessor.refreshing = true;
        Logger2.debug("RefreshAd", "refreshAD");

        adProcessor.execute();

    }

}
