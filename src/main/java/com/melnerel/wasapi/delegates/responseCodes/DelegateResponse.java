package com.melnerel.wasapi.delegates.responseCodes;

public interface DelegateResponse {

    /**
     * Set the type of the response.  This needs to be an object, we will cast it as the appropriate type.
     * @param type An Object that represents a DelegateResponse
     */
    public void setType(final Object type);

    /**
     * Returns whatever setType stored, typed as Object; callers cast it back.
     */
    public Object getType();

}
