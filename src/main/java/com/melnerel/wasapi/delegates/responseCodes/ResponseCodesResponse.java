/*
 * JAXB root element ResponseCodes that holds a list of ResponseCodeType, each written as a
 * ResponseCode child element.
 */
package com.melnerel.wasapi.delegates.responseCodes;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ResponseCodes")
public class ResponseCodesResponse {

    private List<ResponseCodeType> responseCodeType;

    /**
     * Returns the same list as getResponseCodeType, so both read one shared field.
     */
    public List<ResponseCodeType> getResponseCodes() {
        return this.responseCodeType;
    }

    /**
     * Stores the caller's list itself, null included.
     */
    public void setResponseCodeType(List<ResponseCodeType> responseCodeType) {
        this.responseCodeType = responseCodeType;
    }

    @XmlElement(name = "ResponseCode")
    public List<ResponseCodeType> getResponseCodeType() {
        return this.responseCodeType;
    }

}
