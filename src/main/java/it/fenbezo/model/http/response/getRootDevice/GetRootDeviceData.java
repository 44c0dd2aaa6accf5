/*
 * Wraps the list of root folders returned for a device.
 */
package it.fenbezo.model.http.response.getRootDevice;

import java.util.List;

public class GetRootDeviceData {
    public List<GetRootDeviceFolders> folders;
}
