/*
 * Holds a Boolean result behind the untyped DelegateResponse setter and getter.
 */
package com.melnerel.wasapi.delegates.responseCodes;

public class BooleanResponse implements DelegateResponse {

    private Boolean boolResult;

    public void setType(final Object type) {

        // A non-Boolean argument throws ClassCastException; null is stored as is.
        this.boolResult = (Boolean) type;
        
    }

    public Object getType() {
        return this.boolResult;
    }

}
