package com.zallero.crowdcontrol.dorsatix.web.dto;

import java.util.Date;

import lombok.Value;

/**
 * Stand-in: a secrets vault entry as the secrets-vault plugins hand it to the run: a key and a secret value
 * under an alias. The bot runtime's plain DTO, kept here because the engine's plugins make it.
 */
@Value
public class SecureEntryDTO {
    String alias;
    String key;
    String value;
    Date lastUpdateDate;
}
