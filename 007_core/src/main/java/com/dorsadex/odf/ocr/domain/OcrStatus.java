/*
 * Lists the OCR task states, each tied to its XML string for JAXB, and groups them into failed and
 * completed outcomes.
 */
package com.dorsadex.odf.ocr.domain;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlEnumValue;

public enum OcrStatus {
    @XmlEnumValue("Submitted")
    SUBMITTED,
    @XmlEnumValue("Queued")
    QUEUED,
    @XmlEnumValue("Scheduled")
    SCHEDULED,
    @XmlEnumValue("InProgress")
    IN_PROGRESS,
    @XmlEnumValue("Completed")
    COMPLETED,
    @XmlEnumValue("ProcessingFailed")
    PROCESSING_FAILED,
    @XmlEnumValue("Deleted")
    DELETED,
    @XmlEnumValue("Cancelled")
    CANCELLED;

    /**
     * Cancelled, deleted and processing-failed count as failed; every other status except
     * COMPLETED is neither failed nor completed.
     */
    private static final List<OcrStatus> FAILED_STATUSES =
            Arrays.asList(CANCELLED, DELETED, PROCESSING_FAILED);

    public boolean isFailed() {
        return FAILED_STATUSES.contains(this);
    }

    public boolean isCompleted() {
        return this == COMPLETED;
    }
}
