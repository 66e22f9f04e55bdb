/*
 * JAXB root element "response" that wraps one OcrTask held in its "task" child element; toString
 * prints the nested task.
 */
package com.dorsadex.odf.ocr.domain;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "response")
public class OcrTaskResponse {
    private OcrTask task;

    @XmlElement(name = "task")
    public OcrTask getTask() {
        return task;
    }

    public void setTask(final OcrTask task) {
        this.task = task;
    }

    @Override
    public String toString() {
        return "OcrTaskResponse{" +
                "task=" + task +
                '}';
    }
}
