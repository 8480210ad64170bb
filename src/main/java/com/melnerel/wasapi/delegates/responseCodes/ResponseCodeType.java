/*
 * Holds one response code and its description for JAXB, written as the code and description
 * attributes of a ResponseCode element.
 */
package com.melnerel.wasapi.delegates.responseCodes;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ResponseCode")
public class ResponseCodeType {

    private String code;
    private String description;

    /**
     * The annotation sits on the getter, so JAXB maps each value through its public getter and
     * setter pair.
     */
    @XmlAttribute
    public String getCode() {
        return this.code;
    }

    public void setCode(final String value) {
        this.code = value;
    }

    @XmlAttribute
    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String value) {
        this.description = value;
    }

}
