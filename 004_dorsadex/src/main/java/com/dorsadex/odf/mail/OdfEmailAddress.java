/*
 * An immutable address value. Lombok's @Value gives getters, equals and hashCode, and of(address)
 * leaves the display name null.
 */
package com.dorsadex.odf.mail;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * An email address with its optional display name (personal part).
 */
@Value
@AllArgsConstructor(staticName = "of")
public class OdfEmailAddress {
    String address;
    String personal;

    public static OdfEmailAddress of(String address) {
        return of(address, null);
    }
}
