// Stand-in for ksoap2's SoapObject (ksoap2 is not served): an XML element of a SOAP body, with its child elements as
// named properties (a leaf's value is its text).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();
	private String text = "";

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	//reads the element the parser stands on, to its end tag
	SoapObject(XmlPullParser p) throws IOException, XmlPullParserException {
		this(p.getNamespace(), p.getName());
		for (int e = p.next(); e != XmlPullParser.END_TAG; e = p.next()) {
			if (e == XmlPullParser.TEXT) text += p.getText();
			if (e == XmlPullParser.START_TAG) {
				SoapObject child = new SoapObject(p);
				// A leaf is kept as its text String, where ksoap2 gives a SoapPrimitive.
				addProperty(child.name, child.names.isEmpty() ? child.text : child);
			}
		}
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	@Override
	public String toString() {
		String s = name + "{";
		for (int i = 0; i < names.size(); i++) s += names.get(i) + "=" + values.get(i) + "; ";
		return s + "}";
	}
}
