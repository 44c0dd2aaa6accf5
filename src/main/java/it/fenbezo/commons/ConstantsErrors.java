package it.fenbezo.commons;

/**
 * Error codes returned by the server
 */

public class ConstantsErrors {

    /**
     * File errors
     */
    public static final String FILE_ALREADY_EXISTS = "215";

    /**
     * Block errors
     */
    public static final String BLOCK_INSERT_ERROR = "301";
    public static final String BLOCK_ALREADY_STORED = "302";

    /**
     * Version errors
     */
    public static final String VERSION_INSERT_ERROR = "251";

}
