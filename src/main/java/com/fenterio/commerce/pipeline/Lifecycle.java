/*
 * Start and stop pair of callbacks. ElementProcessor accepts an instance in its constructor.
 */
package com.fenterio.commerce.pipeline;

public interface Lifecycle {

    void start();

    void stop();
}
