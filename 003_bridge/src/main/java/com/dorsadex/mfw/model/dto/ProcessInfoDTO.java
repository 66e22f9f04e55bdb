/*
 * Lombok data class of a process's ids, executable, command line and user; its generated toString
 * is what gets printed for a started process.
 */
package com.dorsadex.mfw.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Details of a running process.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProcessInfoDTO {
    private int pid;
    private int parentPid;
    private String executable;
    private String commandLine;
    private String user;
}
