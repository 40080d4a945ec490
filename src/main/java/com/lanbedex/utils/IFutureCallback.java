/*
 * Receives an asynchronous outcome: a typed result on success, or an error code plus extra data,
 * each with an int tag.
 */
package com.lanbedex.utils;

public interface IFutureCallback<T> {
	void futureCallbackSuccess(int tag, T result);
	void futureCallbackError(int tag, int errorCode, Object data);
}
