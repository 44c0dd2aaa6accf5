/*
 * Reduces a server URL to its host and builds a share-link base URL from a host.
 */
package it.fenbezo.utiles;

import org.apache.commons.lang3.StringUtils;

public class UrlUtils {

    public static String getPurifiedUrlForChangeIP(String originalUrl) {
        String url;
        url = originalUrl.replace("https://api."," ");
        url = url.replace("https://", " ");
        url  = url.replace("/php/Proxy/"," ");
        url = url.replace(":8443"," ");
        url = url.trim();

        return url;
    }

    public static String getComposedUrlForShareLink(String host) {
        String url;
        url = host.replace(".", " ");
        String digitsOnly = url.replace(" ", "");
        url = host.replace(" ", "." );

        if(!StringUtils.isEmpty(url)) {
            // A host made only of digits and dots, such as an IP address, gets the userportal
            // path; any other host gets a "user." prefix. An empty host returns null.
            return StringUtils.isNumeric(digitsOnly) ? "https://" + url + "/userportal/web/users/link/" : "https://user."+ url + "/users/link/";
        }else {
            return null;
        }

    }
}
