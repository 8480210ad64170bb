package com.melnerel.wasapi.common;

import com.melnerel.wasapi.delegates.responseCodes.DelegateResponse;
import com.melnerel.wasapi.exceptions.ErrorResponseBody;
import com.melnerel.wasapi.exceptions.ResponseException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.AccessControlException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang.time.DateUtils;
import org.apache.cxf.rs.security.cors.CrossOriginResourceSharing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CrossOriginResourceSharing(maxAge = 5000, allowCredentials = true, allowHeaders = { "Authorization", "Content-Type" }, exposeHeaders = {
		"Authorization", "Content-Type" })
public class ServiceBase {
	private final Logger logger = LoggerFactory.getLogger(ServiceBase.class);

	private static final ThreadLocal<SimpleDateFormat> HTTP_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat format = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			format.setTimeZone(DateUtils.UTC_TIME_ZONE);
			return format;
		}
	};

	@Context
	protected HttpHeaders httpHeaders;

	@Context
	protected HttpServletRequest request;

	@Context
	protected SecurityContext secContext;

	/** The following query string will return a service's WADL */
	public static final String WADL_QUERY = "?_wadl";

	protected Date getModifiedSince() {
		String dateString = request.getHeader("if-modified-since");
		if (dateString == null) {
			return null;
		}
		try {
			Date date = HTTP_DATE_FORMAT.get().parse(dateString);

			logger.trace("Found if-modified-since: " + dateString
					+ "; Parsed as: " + HTTP_DATE_FORMAT.get().format(date));
			return date;
		} catch (ParseException ex) {
			logger.warn("Found if-modified-since: " + dateString
					+ "; Could not parse!");
			return null;
		} catch (NumberFormatException e) {
			logger.warn("Found if-modified-since: " + dateString
					+ "; Had a number format exception!");
			return null;
		}
	}

	protected void checkRequiredParams(
			MultivaluedMap<String, String> requiredParams)
			throws IOException {
		for (String key : requiredParams.keySet()) {
			for (String value : requiredParams.get(key)) {

				System.out
						.println("Multivaluedkey :" + key
								+ "Multivaluedvalue : " + value);
				if (value == null || value.equals("")) {
					ErrorResponseBody erb = new ErrorResponseBody();
					erb.setDetail("Bad Argument Passed " + key);
					erb.setReason("Bad Argument Passed");
					erb.setError(Integer.toString(Response.Status.BAD_REQUEST
							.getStatusCode()));
					throw new ResponseException(erb, Response.Status.BAD_REQUEST);
				}
			}

		}
		return;
	}

	/**
	 * Returning the access control headers asked for, if the request's
	 * origin is in the allowed list.
	 * 
	 * @param allowedOriginsList
	 * @return
	 */
	public Response getOptions(List<String> allowedOriginsList) {
		boolean matchFound = false;
		logger.info("Here in options");
		logger.info("request.getHeader(Origin) :" + request.getHeader("Origin"));
		logger.info("request.getMethod() :" + request.getMethod());
		String allowedOrigin = request.getHeader("Origin");
		String allowedMethod = request.getHeader("Access-Control-Request-Method");
		for (String currentOrigin : allowedOriginsList) {
			logger.info("Current List Iteration :" + currentOrigin);
			if (!currentOrigin.equalsIgnoreCase(allowedOrigin)) {
				// Not matched .. log it
				logger.info("Match not found");
				logger.info("Origin not allowed : "+ request.getHeader("Origin"));
				matchFound = false;

			} else {
				logger.info("Match Found");
				matchFound = true;
			}
			if (matchFound) {
				allowedOrigin = currentOrigin;
				break;
			}
		}

		if (matchFound) {
			logger.info("Sending the correct response headers");
			return Response.ok()
					// reflecting back the method using the same as that of
					// Preflight request header.
					.header("Access-Control-Allow-Methods", allowedMethod)
					.header("Access-Control-Allow-Credentials", true)
					.header("Access-Control-Allow-Origin", allowedOrigin)
					.header("Access-Control-Allow-Headers", "Authorization")
					.header("Access-Control-Allow-Headers", "Content-Type")
					.header("Access-Control-Allow-Headers", "Origin").build();
		} else {
			return Response.ok().build();
		}
	}

    /**
     * Get the Type object from a DelegateResponse
     * @param obj - The DelegateResponse
     * @return - The Underlying Object
     */
    private Object getType(Object obj)
    {
        return ((DelegateResponse) obj).getType();
    }

	/**
	 * 
	 * @param entity
	 *            the body of the message
	 * @return a default OK response
	 */
	protected Response getResponse(Object entity) {
		return getResponse(entity, false);
	}

	/**
	 * A response formatter
	 * 
	 * @param entity
	 *            The object, or null
	 * @param isPrivate
	 *            private if true, public if false
	 * @return a base Response
	 */
	protected Response getResponse(Object entity, boolean isPrivate) {
		logger.trace("getResponse");

        // Return 404 if Null
        if(entity == null) {
            ErrorResponseBody erb = new ErrorResponseBody();
            erb.setDetail("Bad Argument Passed");
            erb.setReason("Bad Argument Passed");
            erb.setError(Integer.toString(Response.Status.NOT_FOUND.getStatusCode()));
            return Response.status(Response.Status.NOT_FOUND).entity(erb).build();
        }
        // HTTP Expires header must be an RFC 1123
		// or RFC 850 date, so HTTP_DATE_FORMAT formats it in UTC.

		Date lastModified = null;
		Date expires = null;

		if (entity instanceof Cacheable) {
			Cacheable cacheable = (Cacheable) entity;
			if (cacheable.getLastModified() != null)
				lastModified = cacheable.getLastModified();
			if (cacheable.getExpires() != null)
				expires = cacheable.getExpires();
		}

		// The entity is a DelegateResponse; send its underlying object
		return Response.ok(getType(entity)).header("Expires", formatHttpDate(expires))
				.header("Last-Modified", formatHttpDate(lastModified))
				.cacheControl(getCacheControl(expires, isPrivate)).build();
	}

	public Response getWADL() {
		StreamingOutput stream = new StreamingOutput() {
			public void write(OutputStream os) throws IOException,
					WebApplicationException {
				Writer writer = new BufferedWriter(new OutputStreamWriter(os));

				GetMethod method;
				HttpClient client = new HttpClient();
				CookieHandler.setDefault(new CookieManager());

				StringBuffer buf = getLocalRequestURL();

				// Grab the service's WADL.
				buf = buf.append(WADL_QUERY);

				logger.info("WADL_QUERY is :" + buf.toString());

				method = new GetMethod(buf.toString());

				// Forward the caller's cookie to the WADL server.
				method.addRequestHeader("cookie",
						request.getHeader("cookie"));

				// Request to fetch the document, retried up to 3 times.
				method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
						new DefaultHttpMethodRetryHandler(3, false));

				try {
					// Execute The Method

					int statusCode = client.executeMethod(method);

					// Did We Get An Error?  If So, Throw an INTERNAL SERVER ERROR exception naming the Status Code we Received
					if (statusCode != HttpStatus.SC_OK) {
						logger.error("WADL Fetch Failed.  Received an error: "
								+ method.getStatusLine());
						ErrorResponseBody erb = new ErrorResponseBody();
						erb.setDetail("Unable To Fetch WADL.  Received a "
								+ statusCode + " Response Code");
						erb.setReason("Unable to Fetch WADL");
						erb.setError(Integer
								.toString(Response.Status.INTERNAL_SERVER_ERROR
										.getStatusCode()));

						throw new ResponseException(erb);
					}
					logger.info("Response Body: "
							+ method.getResponseBodyAsString());
					// We Were Success, So Write the WADL Back to the Client
					writer.write(method.getResponseBodyAsString());
					writer.flush();

				} catch (HttpException e) {
					// Some HTTP Protocol Issue happened, so we're going to just
					// throw an INTERNAL SERVER ERROR exception

					logger.error("Fatal WADL Request Protocol Violation: "
							+ e.getMessage());
					ErrorResponseBody erb = new ErrorResponseBody();
					erb.setDetail("Unable To Fetch WADL. Received the Following error: "
							+ e.getMessage());
					erb.setReason("Fatal WADL Request Protocol Violation");
					erb.setError(Integer
							.toString(Response.Status.INTERNAL_SERVER_ERROR
									.getStatusCode()));

					throw new ResponseException(erb);

				} catch (IOException e) {

					// A Transport error occured, so we're going to just throw
					// an INTERNAL SERVER ERROR exception
					logger.error("Fatal WADL Request Transport Error: "
							+ e.getMessage());
					ErrorResponseBody erb = new ErrorResponseBody();
					erb.setDetail("Unable To Fetch WADL. Received the Following error: "
							+ e.getMessage());
					erb.setReason("Fatal WADL Request Transport Error");
					erb.setError(Integer
							.toString(Response.Status.INTERNAL_SERVER_ERROR
									.getStatusCode()));

					throw new ResponseException(erb);

				} finally {
					method.releaseConnection();
				}
			}
		};

		return Response.ok(stream).type("application/vnd.sun.wadl+xml")
				.build();
	}

	/**
	 * Build the URL of the current request from the local address and port
	 * the request was received on.
	 * 
	 * @return the request URL addressed to this server
	 */
	private StringBuffer getLocalRequestURL() {
		String host = request.getLocalAddr();
		if (host.indexOf(':') >= 0 && !host.startsWith("[")) {
			host = "[" + host + "]";
		}
		StringBuffer buf = new StringBuffer();
		buf.append(request.getScheme()).append("://").append(host)
				.append(':').append(request.getLocalPort())
				.append(request.getRequestURI());
		return buf;
	}

	protected Response getException(Exception ex) {
		logger.debug("getException: " + ex.getLocalizedMessage());
		if (ex instanceof IllegalArgumentException) {
			logger.error("Bad Argument Passed", ex);
			return Response.status(Response.Status.BAD_REQUEST).build();
		} else if (ex instanceof AccessControlException) {
			logger.error(ex.getLocalizedMessage());
			return Response.status(Response.Status.FORBIDDEN).build();
		} else {
			logger.error("Server Exception ", ex);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
	}

	private CacheControl getCacheControl(Date expires, boolean isPrivate) {
		CacheControl cc = new CacheControl();

		// max-age is only set when there is an expiration date.
		if (expires != null) {
			cc.setMaxAge((int) ((expires.getTime() - new Date().getTime()) / 1000));
		}

		// Shared caches treat the response as stale at once.
		cc.setSMaxAge(0);

		// Stale copies must be revalidated before use.
		cc.setMustRevalidate(true);

		cc.setPrivate(isPrivate);

		return cc;
	}

	protected boolean parseBoolean(String s) {
		boolean b = false;
		try {
			b = 1 == Integer.parseInt(s);
		} catch (Exception ex) {
			// Wasn't set or invalid, just leave false.
		}
		return b;
	}

	/**
	 * Format a date for an HTTP header.
	 * 
	 * @param date
	 *            the date to format.
	 * @return the HTTP date string, or null if date is null.
	 */
	public String formatHttpDate(Date date) {
		if (date == null)
			return null;

		try {
			return HTTP_DATE_FORMAT.get().format(date);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
