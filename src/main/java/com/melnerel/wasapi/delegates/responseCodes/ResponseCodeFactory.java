/*
 * JAXB object factory marked with @XmlRegistry: it builds empty ResponseCodesType and
 * ResponseCodeType objects, and wraps a ResponseCodesType as the root element responseCodes with
 * no namespace.
 */
package com.melnerel.wasapi.delegates.responseCodes;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ResponseCodeFactory {

    private final static QName _ResponseCodes_QNAME = new QName("", "responseCodes");

    public ResponseCodeFactory() {
    }

    public ResponseCodesType createResponseCodesType() {
        return new ResponseCodesType();
    }

    public ResponseCodeType createResponseCodeType() {
        return new ResponseCodeType();
    }

    @XmlElementDecl(namespace = "", name = "responseCodes")
    public JAXBElement<ResponseCodesType> createResponseCodes(final ResponseCodesType value) {
        // A null scope makes JAXBElement treat the element as global rather than local to another
        // type.
        return new JAXBElement<ResponseCodesType>(_ResponseCodes_QNAME, ResponseCodesType.class, null, value);
    }

}
