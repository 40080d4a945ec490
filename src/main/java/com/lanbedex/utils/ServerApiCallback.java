/*
 * Receives ServerApi.postData results on its worker thread; implementers must supply onFailure,
 * while both success methods default to doing nothing.
 */
package com.lanbedex.utils;

import android.app.Activity;

import java.util.List;

public interface ServerApiCallback {
	void onFailure( Exception e );
	default void onSuccess(Activity activity, List<String> lst ) {};
	default void onSuccessExtra(Activity activity, List<String> lst, Object param ) {};
}
