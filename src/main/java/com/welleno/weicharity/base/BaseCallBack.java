/*
 * Declares a generic callback: success and fail each receive a result of type T, and error
 * receives a message string.
 */
package com.welleno.weicharity.base;

public interface BaseCallBack<T> {
	public void success(T ts);
	public void fail(T ts);
	public void error(String error);
}
