/*
 * Lombok data class of a session's id, user name and state, with the state kept as free text.
 */
package com.dorsadex.mfw.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Windows session and its user.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WinSessionDTO {
    private int sessionId;
    private String userName;
    private String state;
}
