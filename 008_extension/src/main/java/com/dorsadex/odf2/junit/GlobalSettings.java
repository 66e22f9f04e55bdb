package com.dorsadex.odf2.junit;

/**
 * The settings that hold for every test of a run, whatever its use case. The defaults serve the tests here.
 */
public class GlobalSettings {
}
