package com.dorsadex.odf.api.domain;

import java.util.LinkedHashMap;

/**
 * Named text attributes of a document, in the order they were put.
 */
public class Attributes extends LinkedHashMap<String, String> {
}
