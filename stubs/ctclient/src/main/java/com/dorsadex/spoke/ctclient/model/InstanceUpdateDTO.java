package com.dorsadex.spoke.ctclient.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in: a change of a business-process instance, limited to the given scopes.
 */
@Data
public class InstanceUpdateDTO {

    private FileSourceEnum fileSource;
    private String fileUuid;
    private List<UpdateScopesEnum> updateScopes;

    public enum FileSourceEnum {
        SAVED_FILE
    }

    public enum UpdateScopesEnum {
        FILE
    }
}
