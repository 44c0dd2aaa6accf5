/*
 * Result part of the root-folder response: a success flag and the folder data.
 */
package it.fenbezo.model.http.response.getRootDevice;

// result della response.
public class GetRootDeviceResult {
    public boolean success;
    public GetRootDeviceData data;
}
