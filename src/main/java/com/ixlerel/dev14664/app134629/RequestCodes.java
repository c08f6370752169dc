package com.ixlerel.dev14664.app134629;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out request codes so that no two pending intents of the app share one. */
final class RequestCodes {
    private static final AtomicInteger last = new AtomicInteger(1000);

    private RequestCodes() {
    }

    static int next() {
        return last.incrementAndGet();
    }
}
