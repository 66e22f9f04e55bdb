/*
 * Holds one extracted text as an immutable Lombok value with value equality.
 */
package com.dorsadex.odf.api.domain;

import lombok.Value;

@Value
public class SingleField implements Field {

    String singleValue;
}
