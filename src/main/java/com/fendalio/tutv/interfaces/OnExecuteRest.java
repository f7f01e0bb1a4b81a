/*
 * Called by RestClient on the main thread once its request has finished.
 */
package com.fendalio.tutv.interfaces;

import com.fendalio.tutv.utils.RestClient;

public interface OnExecuteRest {
	void OnRestExecute(RestClient client);
}
