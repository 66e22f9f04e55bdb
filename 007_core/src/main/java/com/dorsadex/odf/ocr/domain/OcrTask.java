/*
 * Maps the task element of an OCR server reply onto four read-only fields through JAXB. With field
 * access, JAXB binds each annotated field to the XML attribute of the same name and needs no
 * setters. An absent attribute leaves its field null, or 0 for pages.
 */
package com.dorsadex.odf.ocr.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The task element of an OCR server response: the task id, its status and, once completed, where
 * its result is and how many pages it has.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OcrTask {
    @XmlAttribute
    private String id;
    @XmlAttribute
    private OcrStatus status;
    @XmlAttribute
    private String resultUrl;
    @XmlAttribute
    private int pages;

    public String getId() {
        return id;
    }

    public OcrStatus getStatus() {
        return status;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public int getPages() {
        return pages;
    }

    @Override
    public String toString() {
        // Prints all four fields, nulls included.
        return "OcrTask{id=" + id + ", status=" + status + ", resultUrl=" + resultUrl + ", pages=" + pages + '}';
    }
}
