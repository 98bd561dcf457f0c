// Stand-in for the app's SOAP web service (an ASP.NET .asmx service that can't be had here), on 127.0.0.1 only.
// Every method answers <MethodResponse><MethodResult> with what it was sent: the method with its
// namespace, the SOAPAction header and the parameters.
// Run: java -cp target/classes server.SoapService PORT
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapService {

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("SOAP service on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Node call = factory.newDocumentBuilder().parse(exchange.getRequestBody())
						.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0).getFirstChild();
				while (!(call instanceof Element)) call = call.getNextSibling();
				String method = call.getLocalName();
				String result = call.getNamespaceURI() + method + " " + exchange.getRequestHeaders().getFirst("SOAPAction");
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) result += " " + n.getLocalName() + "=" + n.getTextContent();
				}
				byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
						+ "<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + method + "Result>"
						+ result.replace("&", "&amp;").replace("<", "&lt;") + "</" + method + "Result></" + method + "Response>"
						+ "</soap:Body></soap:Envelope>").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, reply.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(reply);
				}
			} catch (Exception e) {
				// A request that can't be parsed gets a bare 500 with no body here, whereas an
				// ASP.NET .asmx service answers a failed call with a SOAP Fault element in the
				// response body.
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
