/*
 * Holds a transaction's id and its document list, which starts empty; Lombok @Data gives accessors
 * and value equality over both.
 */
package com.dorsadex.odf.api.domain;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A unit of work of a business process: the documents that travel through its steps together.
 */
@Data
public class Transaction {

    private String id;

    /**
     * The live list: processors add and remove documents in place.
     */
    private List<Document> docs = new ArrayList<>();
}
