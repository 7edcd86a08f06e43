/*
 * ok and fails each make a fresh Res, hand it to the call, block until success or failure counts
 * the one-shot latch down, and then assert on the stored outcome.
 */
package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixralin.BasicSDK.ResponseMethod;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** A ResponseMethod that waits up to 10 s for its callback. */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Res<T> implements ResponseMethod<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    // These fields are volatile because the callback may run on a different thread from the
    // waiting test, and each one is written before countDown.
    private volatile boolean ok;
    private volatile int code;
    private volatile T obj;

    public void success(int code, T obj) { this.obj = obj; ok = true; done.countDown(); }

    public void failure(int code) { this.code = code; done.countDown(); }

    private void await() throws InterruptedException { assertTrue("no callback", done.await(10, TimeUnit.SECONDS)); }

    /** Makes the call with a new Res and returns what success got; fails on failure. */
    public static <T> T ok(Consumer<Res> call) throws InterruptedException {
        Res r = new Res();
        call.accept(r);
        r.await();
        assertTrue("failure " + r.code, r.ok);
        return (T) r.obj;
    }

    /** Makes the call with a new Res and asserts that failure got code. */
    public static void fails(int code, Consumer<Res> call) throws InterruptedException {
        Res r = new Res();
        call.accept(r);
        r.await();
        // A success is turned into Integer.MIN_VALUE, so the assert fails with "success instead"
        // rather than passing on the default code 0.
        assertEquals("success instead", code, r.ok ? Integer.MIN_VALUE : r.code);
    }
}
