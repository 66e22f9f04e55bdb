/*
 * Static accessors that read four credential settings, a user and a password for each of two
 * services, from JVM system properties. Each getter returns null when its property is unset, and
 * the private constructor stops the class from being instantiated.
 */
package com.dorsadex.odf2.regression.bundle.util;

public class SystemPropertyUtility {
	
    public static final String EXCHANGE_USER_KEY = "exchange.user";
    public static final String EXCHANGE_PASSWORD_KEY = "exchange.password";
    public static final String INVOICE_PLANE_USER_KEY = "invoiceplane.user";
    public static final String INVOICE_PLANE_PASSWORD_KEY = "invoiceplane.password";

    private SystemPropertyUtility() {
    }

    public static String getExchangeUser() {
        return System.getProperty(EXCHANGE_USER_KEY);
    }

    public static String getExchangePassword() {
        return System.getProperty(EXCHANGE_PASSWORD_KEY);
    }

    public static String getInvoicePlaneUser() {
        return System.getProperty(INVOICE_PLANE_USER_KEY);
    }

    public static String getInvoicePlanePassword() {
        return System.getProperty(INVOICE_PLANE_PASSWORD_KEY);
    }
}
