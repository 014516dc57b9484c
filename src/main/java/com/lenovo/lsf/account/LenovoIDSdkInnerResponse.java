package com.lenovo.lsf.account;

import android.os.Bundle;

/**
 * Answer of the sign-in screen to a caller that set it (PsLoginActivity.setResponse): onResult
 * with the signed-in account name under "authAccount", or onError with a code (4 = cancelled).
 */
public interface LenovoIDSdkInnerResponse {
	void onResult(Bundle result);

	void onError(int code, String message);
}
