/*
 * Declares no members; the class body is empty.
 */
package it.fenbezo.commons;

public class ConstantsPreferences {

}
