/*
 * Returned when the completion wait ends without success; it carries no data, and asking it for
 * success throws AssertionError.
 */
package com.dorsadex.spoke.bp;

/**
 * Traits of result of unsuccessful execution of business process.
 */
public final class BusinessProcessUnsuccessfulResult extends BusinessProcessResult {

    BusinessProcessUnsuccessfulResult() {
    }

    @Override
    public boolean isSuccessful() {
        return false;
    }

    @Override
    public BusinessProcessSuccessfulResult expectSuccessful() {
        throw new AssertionError("Expected business process to be successful, but it was unsuccessful.");
    }

    @Override
    public BusinessProcessUnsuccessfulResult expectUnsuccessful() {
        return this;
    }
}
