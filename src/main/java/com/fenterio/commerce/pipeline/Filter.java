/*
 * Single-method predicate. ElementProcessor calls it with each request taken from its queue.
 */
package com.fenterio.commerce.pipeline;

public interface Filter<Element> {

    boolean test(Element element);
}
