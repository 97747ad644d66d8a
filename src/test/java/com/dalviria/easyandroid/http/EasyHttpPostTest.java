/*
 * Posts to /missing after starting the test server and subscribes for a list of strings. It checks
 * that the failure reaches the error consumer, and that the consumer runs on the test's own
 * thread, which under Robolectric is the main thread.
 */
package com.dalviria.easyandroid.http;

import static org.junit.Assert.assertSame;

import cn.drabevex.earthquake.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.functions.Consumer;

@RunWith(RobolectricTestRunner.class)
public class EasyHttpPostTest {
    @Test
    public void failureReachesErrorConsumerOnMainThread() {
        TestSupport.startServer();
        // A one-element array lets the anonymous consumer record its thread, because an inner
        // class can only capture final locals.
        final Thread[] on = new Thread[1];
        EasyHttp.post(RuntimeEnvironment.getApplication()).url("/missing").observeToEasyList(String.class).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                on[0] = Thread.currentThread();
            }
        });
        TestSupport.waitFor("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return on[0] != null;
            }
        });
        // assertSame compares identity, so the error must have been delivered on this very thread.
        assertSame(Thread.currentThread(), on[0]);
    }
}
