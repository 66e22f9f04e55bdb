package com.zallero.crowdcontrol.dorsatix.billing;

/**
 * Stand-in: the platform's billing service. It answers unpaid: no billing information is accepted.
 */
public class BillingInfoService {

    public boolean sendInfo(String billingJsonInfo) {
        return false;
    }
}
