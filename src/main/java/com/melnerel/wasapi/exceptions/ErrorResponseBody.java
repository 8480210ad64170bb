/*
 * Error payload whose three strings are set one at a time by callers. FIELD access makes JAXB
 * write the private fields directly, so the class needs no getters.
 */
package com.melnerel.wasapi.exceptions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The body of an error response, written as XML or JSON.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorResponseBody {

    /**
     * In the tests' expected bodies, error holds the HTTP status as text, for example 400 or 500.
     * Reason and detail hold the messages.
     */
    private String error;
    private String reason;
    private String detail;

    public void setError(final String error) {
        this.error = error;
    }

    public void setReason(final String reason) {
        this.reason = reason;
    }

    public void setDetail(final String detail) {
        this.detail = detail;
    }

}
