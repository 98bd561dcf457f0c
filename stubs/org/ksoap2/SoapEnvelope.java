// Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served): a SOAP envelope that writes its request and parses its
// reply; SOAP 1.1 only.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	//the reply's body element
	public Object bodyIn;

	public abstract void write(OutputStream out) throws IOException, XmlPullParserException;

	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
