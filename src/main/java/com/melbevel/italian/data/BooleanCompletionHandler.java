/*
 * Callback for an operation that reports only a yes-or-no outcome.
 */
package com.melbevel.italian.data;

public interface BooleanCompletionHandler {
    void handle(boolean result);
}
