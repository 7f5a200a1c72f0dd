/*
 * Runs card requests on one static pool of five threads shared by every instance, so at most five
 * downloads run at once.
 */
package com.yahoo.mobile.client.android.newsabu.card;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CardBackendExecutor {

    private static final int POOL_SIZE = 5;
    private static final Executor executor = Executors.newFixedThreadPool(POOL_SIZE);

    public void execute(CardRequest request) {
        executor.execute(request);
    }
}
