/*
 * Integration test for ExampleService and ServiceBase. A JDK HttpServer serves fixed response-code
 * documents. ExampleService and a Probe resource are published on two free loopback ports through
 * ExampleService.publish. Commons HttpClient then calls them over HTTP. start sets the shared
 * static addresses and servers once, and stop destroys them in reverse order. Probe exposes the
 * ServiceBase helpers the example never calls: a null response, a cacheable entity,
 * If-Modified-Since parsing and exception mapping.
 */
package com.melnerel.wasapi.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.AccessControlException;
import java.util.Date;
import java.util.TimeZone;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.cxf.endpoint.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melnerel.wasapi.common.Cacheable;
import com.melnerel.wasapi.common.ServiceBase;
import com.melnerel.wasapi.delegates.responseCodes.MessageResponse;
import com.sun.net.httpserver.HttpServer;

/**
 * Publishes the example service, and a small resource of the test's own for the helpers the
 * example has no use for, on a free 127.0.0.1 port, and calls them over HTTP.
 */
public class ExampleServiceTest {

	/**
	 * Serves the documents that responseCodes is pointed at through its url parameter.
	 */
	private static HttpServer codeServer;
	private static Server example;
	private static Server probe;
	/**
	 * base and probeBase end with a slash, so tests append resource paths directly.
	 */
	private static String base;
	private static String probeBase;
	private static String codes;

	/** A Cacheable DelegateResponse, the caller's to supply. */
	public static class CachedMessage extends MessageResponse implements Cacheable {
		private Date expires;
		private Date lastModified;

		public Date getExpires() {
			return expires;
		}

		public void setExpires(Date date) {
			expires = date;
		}

		public Date getLastModified() {
			return lastModified;
		}

		public void setLastModified(Date date) {
			lastModified = date;
		}
	}

	/**
	 * Second resource, published on its own port, so ServiceBase behaviour can be checked apart
	 * from the example.
	 */
	@Path("/")
	public static class Probe extends ServiceBase {
		@GET
		@Path("missing")
		public Response missing() {
			// A null entity is expected to give 404 with an XML error body.
			return getResponse(null);
		}

		@GET
		@Path("cached")
		@Produces("text/plain")
		public Response cached(@QueryParam("private") String isPrivate) {
			CachedMessage message = new CachedMessage();
			// The type is what the text/plain body carries, and the test reads back exactly
			// "cached".
			message.setType("cached");
			// Ninety seconds ahead, so the resulting max-age is 90, or 89 if a second passes
			// before the header is formatted.
			message.setExpires(new Date(System.currentTimeMillis() + 90000));
			// The epoch, so the Last-Modified header has a known GMT value to compare against.
			message.setLastModified(new Date(0));
			return getResponse(message, parseBoolean(isPrivate));
		}

		@GET
		@Path("modifiedSince")
		@Produces("text/plain")
		public String modifiedSince() {
			// The tests expect null both for an absent header and for an unparseable one.
			Date date = getModifiedSince();
			return date == null ? "none" : Long.toString(date.getTime());
		}

		@GET
		@Path("exception/{status}")
		public Response exception(@PathParam("status") int status) {
			// The test expects IllegalArgumentException to give 400, AccessControlException 403,
			// and a plain Exception 500.
			return getException(status == 400 ? new IllegalArgumentException("bad")
					: status == 403 ? new AccessControlException("denied") : new Exception("failed"));
		}

		@GET
		@Path("illegal")
		public Response illegal() {
			// Thrown rather than returned, so the exception goes through ScExceptionMapper instead
			// of getException.
			throw new IllegalArgumentException("no such thing");
		}
	}

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the OS pick a free port. A backlog of 0 selects the system default.
		codeServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		codeServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only /codes gets the two-entry list. Every other path gets a body that is not a
			// list.
			byte[] body = (path.equals("/codes") ? "<responseCodes><responseCode code=\"200\" description=\"OK\"/>"
					+ "<responseCode code=\"404\" description=\"Not Found\"/></responseCodes>" : "not a list").getBytes("UTF-8");
			// /missing answers 404. Any other path, such as /text, answers 200 with the non-list
			// body, so the two failure tests differ in status only.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		codeServer.start();
		// The port is read after start because it is only known once the socket is bound.
		codes = "http://127.0.0.1:" + codeServer.getAddress().getPort() + "/";
		base = freeAddress();
		probeBase = freeAddress();
		example = ExampleService.publish(base, new ExampleService());
		probe = ExampleService.publish(probeBase, new Probe());
	}

	private static String freeAddress() throws IOException {
		// The probe socket is closed on return, so CXF can bind the reported port afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	@AfterClass
	public static void stop() {
		// Servers are destroyed in the reverse order of creation.
		probe.destroy();
		example.destroy();
		codeServer.stop(0);
	}

	private static HttpMethod call(HttpMethod method, String... headers) throws IOException {
		// Headers are read as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < headers.length; i += 2) {
			method.addRequestHeader(headers[i], headers[i + 1]);
		}
		try {
			new HttpClient().executeMethod(method);
			// The body is read and buffered before the connection is released, so later
			// getResponseBodyAsString calls still work.
			method.getResponseBody();
		} finally {
			method.releaseConnection();
		}
		return method;
	}

	private static HttpMethod get(String url, String... headers) throws IOException {
		return call(new GetMethod(url), headers);
	}

	private static String header(HttpMethod method, String name) {
		// Returns null when the header is absent, which lets tests assert that CORS headers are
		// missing.
		return method.getResponseHeader(name) == null ? null : method.getResponseHeader(name).getValue();
	}

	@Test
	public void responseCodesFromServedDocumentAsXmlAndJson() throws IOException {
		// With no Accept header the XML form is expected, with element names from the JAXB root
		// names.
		HttpMethod xml = get(base + "responseCodes?url=" + codes + "codes");
		assertEquals(200, xml.getStatusCode());
		assertTrue(xml.getResponseBodyAsString().contains("<ResponseCodes><ResponseCode code=\"200\" description=\"OK\"/>"
				+ "<ResponseCode code=\"404\" description=\"Not Found\"/></ResponseCodes>"));

		HttpMethod json = get(base + "responseCodes?url=" + codes + "codes", "Accept", "application/json");
		assertEquals("application/json", header(json, "Content-Type"));
		// In JSON, the attributes appear with an @ prefix, and the code is written as a number.
		assertTrue(json.getResponseBodyAsString().contains("{\"@code\":404,\"@description\":\"Not Found\"}"));
	}

	@Test
	public void failedFetchAndEmptyParameterKeepTheirResponseException() throws IOException {
		// A 404 fetch and a body that is not a list must both give the same 500 error.
		for (String document : new String[] { "missing", "text" }) {
			HttpMethod failed = get(base + "responseCodes?url=" + codes + document);
			assertEquals(500, failed.getStatusCode());
			assertTrue(failed.getResponseBodyAsString().contains("<error>500</error><reason>Unable to Fetch Response Codes</reason>"));
		}

		// An empty url value must be rejected with 400 before any fetch.
		HttpMethod empty = get(base + "responseCodes?url=");
		assertEquals(400, empty.getStatusCode());
		assertTrue(empty.getResponseBodyAsString().contains("<detail>Bad Argument Passed url</detail>"));
	}

	@Test
	public void preflightIsAnsweredForAllowedOriginsOnly() throws IOException {
		HttpMethod allowed = call(new OptionsMethod(base + "responseCodes"), "Origin", "http://localhost:8000",
				"Access-Control-Request-Method", "GET");
		assertEquals("http://localhost:8000", header(allowed, "Access-Control-Allow-Origin"));
		assertEquals("GET", header(allowed, "Access-Control-Allow-Methods"));
		assertEquals("true", header(allowed, "Access-Control-Allow-Credentials"));
		assertTrue(header(allowed, "Access-Control-Allow-Headers").contains("Authorization"));

		HttpMethod other = call(new OptionsMethod(base + "responseCodes"), "Origin", "http://elsewhere.test",
				"Access-Control-Request-Method", "GET");
		// An origin outside the list still gets 200, just without any Access-Control-Allow
		// headers.
		assertEquals(200, other.getStatusCode());
		for (String name : new String[] { "Origin", "Methods", "Credentials", "Headers" }) {
			assertNull(header(other, "Access-Control-Allow-" + name));
		}
	}

	@Test
	public void wadlDescribesTheService() throws IOException {
		HttpMethod wadl = get(base);
		assertEquals(200, wadl.getStatusCode());
		assertEquals("application/vnd.sun.wadl+xml", header(wadl, "Content-Type"));
		assertTrue(wadl.getResponseBodyAsString().contains("<resource path=\"responseCodes\">"));
	}

	@Test
	public void illegalArgumentGives400InXmlOrJson() throws IOException {
		HttpMethod xml = get(probeBase + "illegal");
		assertEquals(400, xml.getStatusCode());
		assertEquals("application/xml", header(xml, "Content-Type"));
		assertTrue(xml.getResponseBodyAsString().contains("<errorResponseBody><error>400</error>"));

		HttpMethod json = get(probeBase + "illegal", "Accept", "application/json");
		assertEquals(400, json.getStatusCode());
		assertTrue(json.getResponseBodyAsString().startsWith("{\"errorResponseBody\":{\"error\":400"));
		// A wildcard listed after JSON still selects JSON.
		assertEquals("application/json", header(get(probeBase + "illegal", "Accept", "application/json, */*"), "Content-Type"));
	}

	@Test
	public void responseIs404WithoutEntityAndCarriesCacheHeaders() throws IOException {
		HttpMethod missing = get(probeBase + "missing", "Accept", "application/xml");
		assertEquals(404, missing.getStatusCode());
		assertTrue(missing.getResponseBodyAsString().contains("<error>404</error>"));

		TimeZone zone = TimeZone.getDefault();
		// The default zone is set away from GMT to show that the date headers are formatted in GMT
		// regardless. The finally block restores it for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		HttpMethod cached;
		try {
			cached = get(probeBase + "cached");
			// Confirms the request did not reset the JVM-wide default zone, since server and test
			// share one JVM.
			assertEquals("America/New_York", TimeZone.getDefault().getID());
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals("cached", cached.getResponseBodyAsString());
		assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", header(cached, "Last-Modified"));
		assertTrue(header(cached, "Expires").endsWith(" GMT"));
		String cacheControl = header(cached, "Cache-Control");
		// Public caching is expected with an 89 or 90 second max-age, shared caches disabled by
		// s-maxage=0, and revalidation required.
		assertTrue(cacheControl, cacheControl.matches(".*max-age=(89|90).*")
				&& cacheControl.contains("s-maxage=0") && cacheControl.contains("must-revalidate")
				&& !cacheControl.contains("private"));
		// The private=1 parameter must switch Cache-Control to private.
		assertTrue(header(get(probeBase + "cached?private=1"), "Cache-Control").contains("private"));
	}

	@Test
	public void modifiedSinceIsParsedOrNull() throws IOException {
		// One second after the epoch parses to 1000 milliseconds.
		assertEquals("1000", get(probeBase + "modifiedSince", "If-Modified-Since", "Thu, 01 Jan 1970 00:00:01 GMT")
				.getResponseBodyAsString());
		assertEquals("none", get(probeBase + "modifiedSince").getResponseBodyAsString());
		assertEquals("none", get(probeBase + "modifiedSince", "If-Modified-Since", "yesterday").getResponseBodyAsString());
	}

	@Test
	public void exceptionsGiveTheirStatus() throws IOException {
		for (int status : new int[] { 400, 403, 500 }) {
			assertEquals(status, get(probeBase + "exception/" + status).getStatusCode());
		}
		// An unmapped path still gets the XML error body with 404.
		HttpMethod unknown = get(probeBase + "unknown");
		assertEquals(404, unknown.getStatusCode());
		assertTrue(unknown.getResponseBodyAsString().contains("<error>404</error>"));
	}
}
