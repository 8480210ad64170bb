package com.melnerel.wasapi.delegates.responseCodes;

public class BooleanResponse implements DelegateResponse {

    private Boolean boolResult;

    public void setType(final Object types) {

        // Throws ClassCastException unless given a Boolean or null.
        this.boolResult = (Boolean) types;
        
    }

    public Object getType() {
        return this.boolResult;
    }

}
