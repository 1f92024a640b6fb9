package com.obbedex.services.external.hex;

/**
 * Receives the result of one server request: the parsed response, or the exception that ended it.
 */
public interface ApiCallback<T> {
    void onFinish(T t);

    void onException(Exception exc);
}
