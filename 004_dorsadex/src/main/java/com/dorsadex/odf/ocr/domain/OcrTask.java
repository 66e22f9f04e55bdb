package com.dorsadex.odf.ocr.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

/**
 * The task element of an OCR server response: the task id, its status and, once completed, where
 * its result is.
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class OcrTask {
    @XmlAttribute
    private String id;
    @XmlAttribute
    private OcrStatus status;
    @XmlAttribute
    private String resultUrl;
}
