/*
 * Stand-in for the kSOAP 2 client's SoapSerializationEnvelope (imported by the app as
 * org.ksoap2.serialization), which the registries here do not serve: writes a SOAP 1.1 envelope with
 * the header elements and the method element, and reads the response body into bodyIn.
 */
package org.ksoap2.serialization;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope {
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;
	public boolean dotNet;

	/** @param version 110 for SOAP 1.1, the only version this stand-in writes */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes the request; with dotNet the parameters are elements in the method's namespace. */
	public void write(XmlSerializer xs) throws IOException {
		xs.setPrefix("soap", ENV);
		xs.startTag(ENV, "Envelope");
		if (headerOut != null) {
			xs.startTag(ENV, "Header");
			for (Element e : headerOut) {
				e.write(xs);
			}
			xs.endTag(ENV, "Header");
		}
		xs.startTag(ENV, "Body");
		SoapObject so = (SoapObject) bodyOut;
		xs.setPrefix("", so.namespace);
		xs.startTag(so.namespace, so.name);
		for (int i = 0; i < so.names.size(); i++) {
			String ns = dotNet ? so.namespace : "";
			xs.startTag(ns, so.names.get(i));
			Object value = so.values.get(i);
			if (value != null) {
				xs.text(value.toString());
			}
			xs.endTag(ns, so.names.get(i));
		}
		xs.endTag(so.namespace, so.name);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
		xs.endDocument();
	}

	/**
	 * Reads the response: bodyIn becomes a SoapObject of the body's first element whose properties
	 * are the text of its child elements. A SOAP fault is thrown as an IOException.
	 */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, ENV, "Envelope");
		xp.nextTag();
		if (xp.getName().equals("Header")) {
			skip(xp);
			xp.nextTag();
		}
		xp.require(XmlPullParser.START_TAG, ENV, "Body");
		xp.nextTag();
		if (xp.getName().equals("Fault")) {
			String fault = "SOAP fault";
			while (xp.next() != XmlPullParser.END_DOCUMENT) {
				if (xp.getEventType() == XmlPullParser.START_TAG && xp.getName().equals("faultstring")) {
					fault = xp.nextText();
					break;
				}
			}
			throw new IOException(fault);
		}
		SoapObject result = new SoapObject(xp.getNamespace(), xp.getName());
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			result.addProperty(name, xp.nextText());
		}
		bodyIn = result;
	}

	private static void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = xp.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}
