/*
 * Immutable value wrapping one address; toString gives the bare address.
 */
package com.dorsadex.odf.service.mail.entity;

import lombok.Value;

@Value
public class EmailAddress {

    String address;

    @Override
    public String toString() {
        return address;
    }
}
