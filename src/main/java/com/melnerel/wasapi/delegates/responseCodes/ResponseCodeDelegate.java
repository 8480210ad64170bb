/*
 * Fetches a list of response codes with an HTTP GET and unmarshals the XML body with JAXB into a
 * ResponseCodesResponse. A non-200 status or an unmarshalling error is logged and turned into a
 * ResponseException that carries a 500 error body. The JAXB context is built lazily in a static
 * field, and the connection is released whatever the outcome.
 */
package com.melnerel.wasapi.delegates.responseCodes;

import java.io.IOException;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.melnerel.wasapi.exceptions.ErrorResponseBody;
import com.melnerel.wasapi.exceptions.ResponseException;

public class ResponseCodeDelegate {

    private final Logger logger = LoggerFactory.getLogger(ResponseCodeDelegate.class);

    /** Built on first use and shared, as a JAXBContext is costly to build and safe across threads. */
    private static volatile JAXBContext responseCodesContext;

    public ResponseCodesResponse getResponseCodes(String url) {

        // A new response's code list is null, not empty, until a setter fills it.
        final ResponseCodesResponse rcr = new ResponseCodesResponse();

        final GetMethod method = new GetMethod(url);
        try {
            final int statusCode = new HttpClient().executeMethod(method);
            // Any status other than 200, including other 2xx codes, counts as failure; this
            // IOException is caught below like a network error.
            if (statusCode != HttpStatus.SC_OK) {
                throw new IOException("Received a " + statusCode + " Response Code");
            }

            if (responseCodesContext == null) {
                responseCodesContext = JAXBContext.newInstance(ResponseCodeFactory.class);
            }
            // The unchecked cast assumes the root element maps to ResponseCodesType; a different
            // root type gives a ClassCastException, which the catch does not handle.
            final JAXBElement<ResponseCodesType> responseCodes = (JAXBElement<ResponseCodesType>) responseCodesContext
                    .createUnmarshaller()
                    .unmarshal(method.getResponseBodyAsStream());
            rcr.setResponseCodeType(responseCodes.getValue().getResponseCode());

        } catch (IOException | JAXBException e) {
            throw fetchFailed(url, e);
        } finally {
            // Runs on success and on failure, so the connection is released even while a
            // ResponseException propagates.
            method.releaseConnection();
        }

        return rcr;

    }

    /**
     * Returns rather than throws, so the caller's throw statement ends the method without a
     * separate return.
     */
    private ResponseException fetchFailed(String url, Exception e) {
        logger.error("Response Codes Fetch From " + url + " Failed: " + e);
        final ErrorResponseBody erb = new ErrorResponseBody();
        erb.setDetail("Unable To Fetch Response Codes. Received the Following error: " + e);
        erb.setReason("Unable to Fetch Response Codes");
        // Stores the status as text, for example "500".
        erb.setError(Integer.toString(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()));
        return new ResponseException(erb);
    }

}
