package com.lenovo.launcher.theme;

import org.junit.rules.ExternalResource;

/**
 * Each test starts as a fresh process would, with the theme store's stand-in on loopback and the
 * setting that points the theme screens at it; afterwards the server stops.
 */
public class ThemeServerRule extends ExternalResource {
	ThemeServerStandIn server;

	@Override
	protected void before() throws Throwable {
		ThemeCentreTest.resetProcess();
		server = new ThemeServerStandIn();
		System.setProperty(ThemeServerStandIn.PROPERTY, server.start());
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty(ThemeServerStandIn.PROPERTY);
		try {
			ThemeCentreTest.resetProcess();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
