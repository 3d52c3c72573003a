/*
 * Payload carried on the event bus: who raised the event, an EventCode value, an EventState value
 * and optional data.
 */
package com.galnelia.event;

public class EventArgs {
	public Object sender = null;
	public int code = 0;
	public int state = EventState.SUCCESS;
	public Object data = null;
	public EventArgs(){}
	public EventArgs(Object _sender,int _code,int _state,Object _data){
		sender = _sender;
		code = _code;
		state = _state;
		data = _data;
	}
	public EventArgs(Object _sender,int _code,int _state){
		sender = _sender;
		code = _code;
		state = _state;
		data = null;
	}
}
