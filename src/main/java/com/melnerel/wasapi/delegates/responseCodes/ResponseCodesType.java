/*
 * JAXB type bound through its fields, whose getter creates the list lazily.
 */
package com.melnerel.wasapi.delegates.responseCodes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "responseCodesType", propOrder = { "responseCode" })
public class ResponseCodesType {

    protected List<ResponseCodeType> responseCode;

    public List<ResponseCodeType> getResponseCode() {
        // Without a setter, callers fill this list by adding to the live list the getter returns,
        // so it must never be null.
        if (responseCode == null) {
            responseCode = new ArrayList<ResponseCodeType>();
        }
        return this.responseCode;
    }

}
