/*
 * Callback carrying a success flag plus an untyped result the receiver must cast.
 */
package com.melbevel.italian.data;

public interface CompletionHandler {
    void handle(boolean success, Object result);
}
