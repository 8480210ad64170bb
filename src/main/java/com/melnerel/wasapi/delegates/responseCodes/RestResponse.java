package com.melnerel.wasapi.delegates.responseCodes;

/**
 * This is meant to be a wrapper for any object that is sent back from the server.  The things we are providing the WAPI
 * do not by default share a common "header", so we are going to use this generic type as a way of obtaining
 * a parameterized response object.
 */
public class RestResponse<T> implements DelegateResponse {

    private T t;

    public void setClassType(T t) {
        this.t = t;
    }

    public T getType() {
        return t;
    }

    public void setType(Object obj) {
        // Unchecked cast: a wrong type is not caught here, only where getType's result is used as
        // T.
        this.setClassType((T) obj);
    }

}
