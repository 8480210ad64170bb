package com.melnerel.wasapi.delegates.responseCodes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseCodeDelegate {

    private final Logger logger = LoggerFactory.getLogger(ResponseCodeDelegate.class);

    public ResponseCodesResponse getResponseCodes(String url) {

        // A new response's code list is null, not empty, until a setter fills it.
        final ResponseCodesResponse rcr = new ResponseCodesResponse();

        //TODO make REST call

        //TODO get XML Response

        //TODO parse results
        
        return rcr;

    }

}
