/*
 * Lifecycle stages an EventArgs can report; EventArgs defaults its state to SUCCESS.
 */
package com.galnelia.event;

public final class EventState {
	public final static int START=1;
	public final static int PROGRESS=2;
	public final static int SUCCESS=3;
	public final static int FAILED=4;
	public final static int COMPLETE=5;
}
