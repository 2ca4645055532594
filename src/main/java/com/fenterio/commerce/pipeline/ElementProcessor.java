/*
 * Matches posted responses to posted requests using two single-thread executors. postRequest and
 * postResponse feed two queues. One loop takes each request, makes it the current request and
 * passes it to the filter. The other loop offers each response to the current request's process
 * method until that returns a non-null object, which is delivered through accept on a new thread
 * while the current slot is cleared. start launches both loops once, and shutdown sets the shared
 * stopped flag and interrupts them.
 */
package com.fenterio.commerce.pipeline;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElementProcessor<
        Request extends ProcessableRequest<Response, ResponseObject>,
        Response,
        ResponseObject> {

    protected static final Logger logger = LoggerFactory.getLogger(ElementProcessor.class);
    protected static final CommerceLogger defaultCommerceLogger =
            CommerceLogger.getLogger(logger, ElementProcessor.class.getName());

    /**
     * Volatile so the response loop sees the latest request. Writes happen under
     * synchronized(this), which pairs with the compare-and-clear in processResponses.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private volatile Request currentRequest;

    private final Filter<Request> requestFilter;
    private final Lifecycle lifecycle;

    /**
     * All in milliseconds. startDelayMs comes before both loops begin, pollTimeoutMs bounds each
     * queue wait before stopped is checked again, and shutdownTimeoutMs is the wait for each
     * executor separately.
     */
    private final int startDelayMs;
    private final int pollTimeoutMs;
    private final int shutdownTimeoutMs;

    private final String logPrefix;
    private final CommerceLogger commerceLogger;

    /**
     * LinkedBlockingDeque without a capacity is bounded only by Integer.MAX_VALUE, so add does not
     * block the posting thread.
     */
    private final BlockingQueue<Request> requestQueue;
    private final BlockingQueue<Response> responseQueue;

    private final ScheduledExecutorService requestExecutor;
    private final ScheduledExecutorService responseExecutor;

    /**
     * Volatile because it is written by the shutdown caller and read on each iteration of both
     * loop threads.
     */
    private volatile boolean stopped;

    public ElementProcessor(
            Filter<Request> requestFilter,
            Lifecycle lifecycle,
            String processorName,
            int startDelayMs,
            int pollTimeoutMs,
            int shutdownTimeoutMs,
            CommerceLogger commerceLogger) {
        this.requestFilter = requestFilter;
        this.lifecycle = lifecycle;

        this.startDelayMs = startDelayMs;
        this.pollTimeoutMs = pollTimeoutMs;
        this.shutdownTimeoutMs = shutdownTimeoutMs;

        // For example, processorName "card" gives the prefix "ECLElementProcessor_card." and the
        // thread names "ECLElementProcessor_card_requestService" and
        // "ECLElementProcessor_card_responseService".
        this.logPrefix = "ECLElementProcessor_" + processorName + ".";

        // fall back to the default logger when none is given
        this.commerceLogger = commerceLogger == null ? defaultCommerceLogger : commerceLogger;

        this.requestQueue = new LinkedBlockingDeque<>();
        this.responseQueue = new LinkedBlockingDeque<>();
        this.requestExecutor = ExecutorFactory.create("ECLElementProcessor_" + processorName + "_requestService");
        this.responseExecutor = ExecutorFactory.create("ECLElementProcessor_" + processorName + "_responseService");

        this.stopped = false;
    }

    /**
     * A null request is ignored without logging, and requests are taken in FIFO order.
     */
    public void postRequest(Request request) {
        if (request != null) {
            requestQueue.add(request);
            commerceLogger.debug(logPrefix + "postRequest: request is posted: " + request);
        }
    }

    public void postResponse(Response response) {
        if (response != null) {
            responseQueue.add(response);
            commerceLogger.debug(logPrefix + "postResponse: response is posted: " + response);
        }
    }

    /**
     * Each loop is scheduled a single time and then runs until stopped. After shutdown, the
     * executors reject new tasks, so this processor cannot be restarted.
     */
    public void start() {
        requestExecutor.schedule(this::processRequests, startDelayMs, TimeUnit.MILLISECONDS);
        responseExecutor.schedule(this::processResponses, startDelayMs, TimeUnit.MILLISECONDS);
        commerceLogger.info(logPrefix + "start: started");
    }

    /**
     * stopped is set first so a loop leaving poll sees it. shutdownNow then interrupts both polls,
     * which ends each loop through InterruptedException. Each executor is awaited separately, so
     * with a 500 ms timeout this can block for up to 1000 ms. Items still queued are left
     * undrained.
     */
    public void shutdown() {
        try {
            stopped = true;
            requestExecutor.shutdownNow();
            responseExecutor.shutdownNow();
            boolean result = requestExecutor.awaitTermination(shutdownTimeoutMs, TimeUnit.MILLISECONDS);
            commerceLogger.info(logPrefix + "shutdown: requestConsumptionService is terminated: " + result);
            result = responseExecutor.awaitTermination(shutdownTimeoutMs, TimeUnit.MILLISECONDS);
            commerceLogger.info(logPrefix + "shutdown: responseConsumptionService is terminated: " + result);
        } catch (InterruptedException e) {
            commerceLogger.info(logPrefix + "shutdown was interrupted while waiting for termination");
            // Restores the interrupt flag that awaitTermination cleared, so callers higher up can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void processRequests() {
        commerceLogger.info(logPrefix + "processRequest: starts");
        while (!stopped) {
            try {
                // poll returns null after the timeout, so even without an interrupt a stop is
                // noticed within about pollTimeoutMs, for example 200 ms.
                ProcessableRequest<Response, ResponseObject> request = requestQueue.poll(pollTimeoutMs, TimeUnit.MILLISECONDS);
                // Checks stopped again because the flag may have been set while poll was waiting.
                if (!stopped && request != null) {
                    // A newly taken request replaces any request still pending, and the earlier
                    // request then receives no further responses.
                    synchronized (this) {
                        //noinspection unchecked
                        currentRequest = (Request) request;
                    }
                    commerceLogger.debug(logPrefix + "processRequest: consumes request: " + request);
                    // The filter result is only logged. A null filter counts as not consumed, and
                    // the request stays current whatever the result.
                    boolean requestConsumed = requestFilter != null ? requestFilter.test(currentRequest) : false;
                    commerceLogger.debug(logPrefix + "processRequest: request consumed: " + requestConsumed);
                }
            } catch (InterruptedException e) {
                break;
            } catch (RuntimeException e) {
                commerceLogger.info(logPrefix + "processRequest: request failed: " + e);
            }
        }
        commerceLogger.info(logPrefix + "processRequest: exits");
    }

    private void processResponses() {
        commerceLogger.info(logPrefix + "processResponse: starts");
        while (!stopped) {
            try {
                Response response = responseQueue.poll(pollTimeoutMs, TimeUnit.MILLISECONDS);
                if (!stopped && response != null) {
                    // Reads the volatile field once so that process, the clear step and accept all
                    // act on the same request even if the request thread swaps it meanwhile.
                    Request request = currentRequest;
                    if (request != null) {

                        // Here we expect to receive always a response object:
                        // null -> means it's not the response
                        // not null -> means it's the response we expect.
                        ResponseObject responseObject = request.process(response);
                        // A null result means the response did not match. That response has
                        // already been removed from the queue, so it is dropped, not retried.
                        if (responseObject != null) {
                            Request finishedRequest = request;
                            synchronized (this) {
                                // Clears the slot only if no newer request replaced it after the
                                // read above; otherwise the newer request would be lost.
                                if (currentRequest == finishedRequest) {
                                    currentRequest = null;
                                }
                            }

                            // now the request processing is done, for the deliver of the result, we can create
                            // a separate thread.
                            new Thread(() -> {
                                finishedRequest.accept(responseObject);
                            }).start();
                        } else {
                            commerceLogger.debug(logPrefix + "processResponse: current request did not generate response object");
                        }
                    } else {
                        // A response that arrives while no request is current is discarded.
                        commerceLogger.debug(logPrefix + "processResponse: current request is null");
                    }
                }
            } catch (InterruptedException e) {
                break;
            } catch (RuntimeException e) {
                commerceLogger.info(logPrefix + "processResponse: response failed: " + e);
            }
        }
        commerceLogger.info(logPrefix + "processResponse: exits");
    }
}
