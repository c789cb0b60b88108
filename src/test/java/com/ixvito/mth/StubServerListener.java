package com.ixvito.mth;

import java.net.BindException;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/** Starts the stand-in back end once for the whole test run, unless one is running; it stops when the JVM exits. */
public class StubServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		try {
			// A bind failure means the port is taken by another server, which this run then uses.
			StubServer.shared();
		} catch (BindException e) {
			System.out.println("using the stand-in server that is already running");
		}
	}
}
