/*
 * Positive and negative button callbacks that take no arguments.
 */
package it.fenbezo.dialogs.interfaces;

public interface DialogInterfaceCustom {
    void onClickPositiveButton();
    void onClickNegativeButton();
}
