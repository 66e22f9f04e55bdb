/*
 * An immutable Lombok value whose boxed id lets an absent instance be null.
 */
package com.dorsadex.odf2.core.dorsatix;

import lombok.Value;

/**
 * The configuration instance the task runs with; the id is null when the task item names none.
 */
@Value
public class Variation {
    Long id;
}
