package com.dorsadex.bot.service;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in: an entry of the Control Tower secure store, a key and a secret value under an alias.
 */
@Getter
@AllArgsConstructor
public class SecureEntryDTO {
    private final String alias;
    private final String key;
    private final String value;
    private final Date lastUpdateDate;
}
