package com.lenovo.lsf.account;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A signed-in account on the device, as the sign-in leaves it: the account saved as the last user
 * and a fresh ticket (st) for each realm in its cache, which getStData hands out while it is valid.
 * who(realm, st) answers a server's question "whose ticket is this".
 */
public final class TestAccount {
	public final String user;
	private final Map<String, String> mTickets = new HashMap<String, String>();

	private TestAccount(String user) {
		this.user = user;
	}

	public static TestAccount signIn(Context context, String user, String... realms) {
		TestAccount account = new TestAccount(user);
		LenovoIDSdkInnerDataCatche.addAccount(context, user);
		LenovoIDSdkInnerDataCatche.setCommenData(context, LenovoIDSdkInnerDataCatche.CONF_USSUSERNAME, user);
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		for (String realm : realms) {
			String st = "ST-" + UUID.randomUUID();
			account.mTickets.put(realm, st);
			LenovoIDSdkInnerDataCatche.setAuthToken(context, user, realm, st, "86400", now);
		}
		return account;
	}

	/** The user when st is this account's ticket for realm, else null. */
	public String who(String realm, String st) {
		return st != null && st.equals(mTickets.get(realm)) ? user : null;
	}
}
