/*
 * Static wrapper over greenrobot's default EventBus: subscribers register, receive posted
 * EventArgs, and must unregister to stop receiving them.
 */
package com.galnelia.event;

import de.greenrobot.event.EventBus;

public final class MyEventBus {
	public static void register(Object subscriber)
	{
		EventBus.getDefault().register(subscriber);
	}
	public static void post(EventArgs args)
	{
		EventBus.getDefault().post(args);
	}
	public static void unregister(Object subscriber)
	{
		EventBus.getDefault().unregister(subscriber);
	}
}
