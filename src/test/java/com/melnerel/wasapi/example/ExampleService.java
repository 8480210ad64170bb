/*
 * Example JAX-RS resource built on ServiceBase, with three entry points. A GET on the root returns
 * the service description. An OPTIONS catch-all answers CORS preflights for a fixed origin list. A
 * GET on responseCodes fetches the list at the url parameter through ResponseCodeDelegate and
 * returns it as XML or JSON. publish builds a CXF server that registers ScExceptionMapper and a
 * JSONProvider next to the resource, and the tests reuse it. main builds the loopback address from
 * an optional port argument and publishes a new instance.
 */
package com.melnerel.wasapi.example;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.provider.json.JSONProvider;
import org.slf4j.LoggerFactory;

import com.melnerel.wasapi.common.ServiceBase;
import com.melnerel.wasapi.delegates.responseCodes.ResponseCodeDelegate;
import com.melnerel.wasapi.delegates.responseCodes.ResponseCodesResponse;
import com.melnerel.wasapi.delegates.responseCodes.RestResponse;
import com.melnerel.wasapi.exceptions.ScExceptionMapper;

/**
 * An example service built on the library, published in Apache CXF on Jetty
 * at http://127.0.0.1:PORT/ (PORT from the first argument, 8080 by default).
 */
@Path("/")
public class ExampleService extends ServiceBase {

	/** The origins whose CORS preflight requests are answered. */
	static final List<String> ALLOWED_ORIGINS = Arrays.asList("http://localhost:8000");

	/**
	 * Mapped to the root path, so a plain GET of the base address returns what getWADL builds. The
	 * test expects it to list the responseCodes resource.
	 */
	@GET
	public Response wadl() {
		return getWADL();
	}

	/**
	 * The pattern .* also matches the empty path, so this one method answers preflights for every
	 * resource, the root included.
	 */
	@OPTIONS
	@Path("{path:.*}")
	public Response options() {
		return getOptions(ALLOWED_ORIGINS);
	}

	@GET
	@Path("responseCodes")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response responseCodes(@Context UriInfo uriInfo, @QueryParam("url") String url,
			@QueryParam("private") String isPrivate) throws IOException {
		// Checks the query parameters exactly as received, before the delegate fetches anything.
		checkRequiredParams(uriInfo.getQueryParameters());
		RestResponse<ResponseCodesResponse> response = new RestResponse<ResponseCodesResponse>();
		// Fetch or parse failures leave this call as exceptions. The tests expect a 500 whose
		// reason names the failed fetch.
		response.setClassType(new ResponseCodeDelegate().getResponseCodes(url));
		// The private query parameter becomes the flag that getResponse uses for caching headers.
		return getResponse(response, parseBoolean(isPrivate));
	}

	public static Server publish(String address, ServiceBase resource) {
		JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
		factory.setAddress(address);
		factory.setServiceBean(resource);
		// Each call builds its own mapper and provider instances, so servers published side by
		// side share nothing.
		factory.setProviders(Arrays.<Object> asList(new ScExceptionMapper(), new JSONProvider<Object>()));
		return factory.create();
	}

	public static void main(String[] args) {
		// The first argument is used as the port text as given, for example 9090 gives an address
		// ending in :9090/.
		String address = "http://127.0.0.1:" + (args.length > 0 ? args[0] : "8080") + "/";
		publish(address, new ExampleService());
		// By default, create() in publish has already started the server before this line logs the
		// address.
		LoggerFactory.getLogger(ExampleService.class).info("Example service started at " + address);
	}
}
