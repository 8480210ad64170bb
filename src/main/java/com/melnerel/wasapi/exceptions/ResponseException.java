/*
 * Unchecked exception that pairs an error body with a JAX-RS response status, which defaults to
 * 500 Internal Server Error; callers read both through the getters, and setStatus can replace the
 * status after construction.
 */
package com.melnerel.wasapi.exceptions;

import javax.ws.rs.core.Response;

public class ResponseException extends RuntimeException    {

    private ErrorResponseBody erb ;
    /**
     * Stays at 500 unless the two-argument constructor or setStatus replaces it.
     */
    private Response.Status status = Response.Status.INTERNAL_SERVER_ERROR ;
    
    
    public ResponseException()  {
        this.erb = new ErrorResponseBody() ;
    }
    
    
    /**
     * Stores the body as passed, so passing null makes getErrorBody return null.
     */
    public ResponseException(ErrorResponseBody erb)   {
        this.erb = erb ;
    }
    
    public ResponseException(ErrorResponseBody erb, Response.Status status) {
        this.erb = erb ;
        this.status = status ;
    }
    
    /**
     * Message and cause constructors hand these to RuntimeException and attach a fresh empty body.
     */
    public ResponseException(String message)    {
        super(message) ;
        this.erb = new ErrorResponseBody() ;
    }
    
    
    public ResponseException(String message, Throwable cause)    {
        super(message, cause) ;
        this.erb = new ErrorResponseBody() ;
    }
    
    
    public ResponseException(Throwable cause)    {
        super(cause) ;
        this.erb = new ErrorResponseBody() ;
    }
     /**
     * @return the erb
     */
    public ErrorResponseBody getErrorBody() {
        return erb ;
    }
    
    /**
     * @return the status
     */
    public Response.Status getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(Response.Status status) {
        this.status = status;
    }
}
