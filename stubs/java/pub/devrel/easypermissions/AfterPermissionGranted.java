/*
 * Sostituto dell'annotazione AfterPermissionGranted della libreria EasyPermissions
 * (pub.devrel.easypermissions): marca il metodo che EasyPermissions.onRequestPermissionsResult
 * richiama quando tutti i permessi della richiesta con questo codice sono concessi.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
