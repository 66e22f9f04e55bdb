package com.dorsadex.spoke.ctclient;

/**
 * Stand-in: callback of the asynchronous Control Tower calls. The calls here only build the request,
 * so no callback is ever invoked; callers pass null.
 */
public interface ApiCallback<T> {
}
