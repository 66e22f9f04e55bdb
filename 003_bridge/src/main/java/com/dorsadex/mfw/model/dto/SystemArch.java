/*
 * Only two bitnesses exist here, with no constant for an unknown one.
 */
package com.dorsadex.mfw.model.dto;

/**
 * The bitness a process runs with.
 */
public enum SystemArch {
    X86,
    X64
}
