/*
 * Lombok data class; the pipe handles are kept as longs and handed back unchanged to waitForExit.
 */
package com.dorsadex.mfw.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A started process and the read and write handles of its output pipe (0 when not redirected).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProcessStartupInfoDTO {
    private int pid;
    private long outputRd;
    private long outputWr;
}
