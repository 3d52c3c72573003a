/*
 * Stand-in for the kSOAP 2 client's SoapObject (imported by the app as org.ksoap2.serialization), which
 * the registries here do not serve: a SOAP method element (namespace and name) with its ordered
 * properties, used both for the request and for the parsed response.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}
}
