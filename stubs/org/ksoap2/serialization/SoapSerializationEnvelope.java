// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served): writes the outgoing SoapObject as a SOAP 1.1
// envelope and reads the reply's body into a SoapObject.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	//.NET services: the parameters are in the method's namespace
	public boolean dotNet;
	private SoapObject bodyOut;

	/**
	 * The version is ignored here, unlike ksoap2, which picks the envelope's namespaces from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	//the reply's first value, or null
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.values.isEmpty() ? null : body.values.get(0);
	}

	@Override
	public void write(OutputStream out) throws IOException, XmlPullParserException {
		XmlSerializer s = XmlPullParserFactory.newInstance().newSerializer();
		String ns = dotNet ? bodyOut.namespace : "";
		s.setOutput(out, "UTF-8");
		s.startDocument("UTF-8", null);
		s.setPrefix("v", ENV);
		s.startTag(ENV, "Envelope").startTag(ENV, "Body");
		s.setPrefix(dotNet ? "" : "n0", bodyOut.namespace);
		s.startTag(bodyOut.namespace, bodyOut.name);
		for (int i = 0; i < bodyOut.names.size(); i++) {
			s.startTag(ns, bodyOut.names.get(i)).text(String.valueOf(bodyOut.values.get(i))).endTag(ns, bodyOut.names.get(i));
		}
		s.endTag(bodyOut.namespace, bodyOut.name).endTag(ENV, "Body").endTag(ENV, "Envelope").endDocument();
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			// A Fault in the body becomes a plain SoapObject here, unlike ksoap2, which reads it
			// as a SoapFault.
			if (e == XmlPullParser.START_TAG && p.getName().equals("Body") && p.nextTag() == XmlPullParser.START_TAG) bodyIn = new SoapObject(p);
		}
	}
}
