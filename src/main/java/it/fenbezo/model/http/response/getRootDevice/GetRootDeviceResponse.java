/*
 * HTTP response body for the root-folder query, holding the result and an error object.
 */
package it.fenbezo.model.http.response.getRootDevice;

import it.fenbezo.model.http.response.error.ResponseError;

// body della reponsa http.
public class GetRootDeviceResponse {
    public GetRootDeviceResult result;
    public ResponseError error;
}
