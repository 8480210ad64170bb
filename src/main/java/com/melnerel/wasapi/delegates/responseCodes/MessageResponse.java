package com.melnerel.wasapi.delegates.responseCodes;

public class MessageResponse implements DelegateResponse {

    private String messageResult;

    //This has to be an Object because of the interface
    public void setType(final Object type) {
        // Throws ClassCastException unless given a String or null.
        this.messageResult = (String) type;
    }

    public Object getType() {
        return this.messageResult;
    }

}
