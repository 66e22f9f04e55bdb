/*
 * Lombok data class; output is the process text as one string, newlines included.
 */
package com.dorsadex.mfw.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How a process ended: its exit code and, when it was redirected, its output.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProcessEndInfoDTO {
    private int exitCode;
    private String output;
}
