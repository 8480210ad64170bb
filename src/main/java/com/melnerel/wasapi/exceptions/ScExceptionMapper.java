/*
 * Turns any exception that escapes a JAX-RS resource into an HTTP error response. toResponse picks
 * a status and an ErrorResponseBody by exception type, wraps both in a ResponseException, and
 * passes it to ExceptionMessage, which sets XML or JSON from the request's Accept header. The
 * request and headers fields are injected by the JAX-RS runtime for each request; ExceptionMessage
 * reads headers, so it depends on that injection.
 */
package com.melnerel.wasapi.exceptions;

import java.security.AccessControlException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class ScExceptionMapper implements
        ExceptionMapper<Exception> {
    private final Logger logger = LoggerFactory.getLogger(ScExceptionMapper.class);


    @Context
    private HttpServletRequest httpservletrequest ;

    @Context
    private HttpHeaders headers;

        
    /**
     * Branch order matters: WebApplicationException, IllegalStateException,
     * IllegalArgumentException and AccessControlException are all RuntimeException subclasses, so
     * they must be tested before the RuntimeException branch, or they would get its generic 500
     * body instead.
     */
    @Override
    public Response toResponse(Exception e)  {
        ErrorResponseBody erb = null ;

        logger.debug("Handling uncaught exception {}", e.getMessage()) ;
        // A WebApplicationException is answered with the status it carries, or 500 if that is not a known status.
        if (e instanceof WebApplicationException)   {
            logger.error("Uncaught exception", e);
            Response.Status status = Response.Status.fromStatusCode(((WebApplicationException) e).getResponse().getStatus()) ;
            if (status == null)
                status = Response.Status.INTERNAL_SERVER_ERROR ;
            erb = new ErrorResponseBody() ;
            // The detail appends the exception's localized message, so the client sees it; when
            // the exception has no message the text ends in null.
            erb.setDetail("Unknown Server or Run Time Error Thrown. " + e.getLocalizedMessage())  ;
            erb.setReason("Unknown") ;
            // The error field holds the chosen status code as text, so a carried 404 becomes
            // "404".
            erb.setError(Integer.toString(status.getStatusCode())) ;
            return ExceptionMessage(new ResponseException(erb, status)) ;
        }
// catch java.lang.IllegalStateException
        else if (e instanceof IllegalStateException)    {
            logger.error("Internal Server Exception ", e) ;
            erb = new ErrorResponseBody() ;
            erb.setDetail("Internal Server Exception Thrown") ;
            erb.setReason("Unknown") ;
            erb.setError(Integer.toString(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())) ;
            return ExceptionMessage(new ResponseException(erb, Response.Status.INTERNAL_SERVER_ERROR)) ;
        }
        else if (e instanceof IllegalArgumentException) {
            // Only the message is logged here, with no stack trace, and the body does not include
            // it.
            logger.error("Bad Argument Passed: " + e.getLocalizedMessage()) ;
            erb = new ErrorResponseBody() ;
            erb.setDetail("Bad Argument Passed") ;
            erb.setReason("Bad Argument Passed") ;

            erb.setError(Integer.toString(Response.Status.BAD_REQUEST.getStatusCode())) ;
            return ExceptionMessage(new ResponseException(erb, Response.Status.BAD_REQUEST)) ;
        }
       else if (e instanceof AccessControlException)    {
                // A denied access is logged at warn level, not error, and answered with 403.
                logger.warn("Access Control Warning: " + e.getLocalizedMessage()) ;
                erb = new ErrorResponseBody() ;
                erb.setDetail("Access to this resource is forbidden") ;
                erb.setReason("You do not have authorization to access this resource") ;
                erb.setError(Integer.toString(Response.Status.FORBIDDEN.getStatusCode())) ;
                return ExceptionMessage(new ResponseException(erb, Response.Status.FORBIDDEN)) ;
       }
       else if (e instanceof ResponseException) 
           return ExceptionMessage((ResponseException) e) ;
       else if (e instanceof RuntimeException)  {
           logger.error("Caught  RuntimeException ", e) ;
           erb = new ErrorResponseBody() ;
           // Unlike the IllegalArgumentException branch, this one puts the exception's message
           // into the body.
           erb.setDetail("Unknown Server or Run Time Error Thrown. Exception Message: " +
                       e.getLocalizedMessage()) ;
           erb.setReason("Unknown") ;
           erb.setError(Integer.toString(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())) ;
           return ExceptionMessage(new ResponseException(erb, Response.Status.INTERNAL_SERVER_ERROR)) ;
       }
                   
        // For all other exceptions,return an HTTP 500
        logger.error("Uncaught exception", e);
        erb = new ErrorResponseBody() ;
        erb.setDetail("Unknown Server or Run Time Error Thrown. " + e.getLocalizedMessage())  ;
        erb.setReason("Unknown") ;
        erb.setError(Integer.toString(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())) ;

        return ExceptionMessage(new ResponseException(erb, Response.Status.INTERNAL_SERVER_ERROR)) ;
    }

    // Declare and initialize a cache control
    private CacheControl getCacheControl(Date expires, boolean isPrivate) {
        CacheControl cc = new CacheControl();
        // With no expiry date, max-age stays unset and only the other directives are sent.
        if (expires != null) {
            // Max age is the number of seconds until expires. For example, 90000 ms ahead gives
            // 90. A past date gives a negative value.
            cc.setMaxAge((int)((expires.getTime() - new Date().getTime()) / 1000));
        }
        // Shared caches get a max age of zero, and clients must revalidate once the entry is
        // stale.
        cc.setSMaxAge(0);
        cc.setMustRevalidate(true);
        cc.setPrivate(isPrivate);
        return cc;
    }
        
    /**
     * Chooses XML or JSON from the Accept header. XML is the default, so a missing or empty Accept
     * header gets XML. Both branches build the same response.
     */
    private Response ExceptionMessage(ResponseException responseException)  {
        // XML is the fallback whenever no Accept entry matches XML or JSON.
        String mediaType = MediaType.APPLICATION_XML;
        
        logger.info("Passed Media Type: " + headers.getAcceptableMediaTypes()) ;

        List<MediaType> acceptHeaders = headers.getAcceptableMediaTypes() ;
        if (acceptHeaders != null && acceptHeaders.size() != 0) {
            for (MediaType mt : acceptHeaders)  {
                if (MediaType.APPLICATION_XML_TYPE.isCompatible(mt)) {
                    mediaType = MediaType.APPLICATION_XML;
                    break;
                }
                else if (MediaType.APPLICATION_JSON_TYPE.isCompatible(mt)) {
                    mediaType = MediaType.APPLICATION_JSON;
                    break;
                }
                
            }

            logger.info("Using Media Type: " + mediaType) ;
            return Response.status(responseException.getStatus()).
                    entity(responseException.getErrorBody()).
                    type(mediaType).build() ;
        }
        else    {
            return Response.status(responseException.getStatus())
                    .entity(responseException.getErrorBody())
                    .type(mediaType)
                    .build() ;
        }
        
        
    }
}
