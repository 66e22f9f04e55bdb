/*
 * A single method, so a lambda can stand in for it.
 */
package com.dorsadex.odf2.service.billing;

/**
 * Hands billing information to the platform; false when it is not accepted.
 */
@FunctionalInterface
public interface BillingService {
    boolean sendInfo(String billingJsonInfo);
}
