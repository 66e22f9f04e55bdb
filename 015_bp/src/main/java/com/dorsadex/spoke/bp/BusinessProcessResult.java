package com.dorsadex.spoke.bp;

import com.dorsadex.spoke.ctclient.model.BPInstanceDTO;

import org.apiguardian.api.API;

/**
 * Entity for results of business process
 */
public abstract class BusinessProcessResult {

    /**
     * @return successful result
     */
    static BusinessProcessResult successful(String uuid, BPInstanceDTO bpDetails, ControlTowerApi controlTowerApi) {
        return new BusinessProcessSuccessfulResult(uuid, bpDetails, controlTowerApi);
    }

    /**
     * @return unsuccessful result
     */
    static BusinessProcessResult unsuccessful() {
        return new BusinessProcessUnsuccessfulResult();
    }

    /**
     * Package-private, so the two final subclasses here are the only results.
     */
    BusinessProcessResult() {
    }

    /**
     * @return <code>true</code> if result is successful, <code>false</code> otherwise.
     */
    @API(status = API.Status.STABLE)
    public abstract boolean isSuccessful();

    /**
     *
     * @return {@link BusinessProcessSuccessfulResult}
     */
    @API(status = API.Status.STABLE)
    public abstract BusinessProcessSuccessfulResult expectSuccessful();

    /**
     * Throws AssertionError when the result was successful.
     */
    @API(status = API.Status.STABLE)
    public abstract BusinessProcessUnsuccessfulResult expectUnsuccessful();
}
