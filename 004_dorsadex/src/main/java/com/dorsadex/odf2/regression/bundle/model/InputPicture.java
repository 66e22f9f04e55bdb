/*
 * Maps a row of input_picture holding a picture's name, type, OCR result URL, link to the original
 * document and a run id, all as plain strings. The public column constants let query code name
 * columns without literals. InputPictureRepository uses NAME_COLUMN and BP_RUN_ID_COLUMN to look
 * up a picture by name within one run.
 */
package com.dorsadex.odf2.regression.bundle.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.model.InputEntity;

@DatabaseTable(tableName = "input_picture")
public class InputPicture extends InputEntity {

    /**
     * These names are used both in the field mappings below and by query builders, so renaming one
     * changes the schema and every query that uses it.
     */
    public static final String TYPE_COLUMN = "type";
    public static final String NAME_COLUMN = "name";
    public static final String OCR_RESULT_URL_COLUMN = "ocr_result_url";
    public static final String ORIGINAL_DOCUMENT_LINK_COLUMN = "original_document_link";
    public static final String BP_RUN_ID_COLUMN = "bpRunId";

    @DatabaseField(columnName = NAME_COLUMN, dataType = DataType.STRING)
    private String name;
    @DatabaseField(columnName = OCR_RESULT_URL_COLUMN, dataType = DataType.STRING)
    private String ocrResultUrl;
    @DatabaseField(columnName = ORIGINAL_DOCUMENT_LINK_COLUMN, dataType = DataType.STRING)
    private String originalDocumentLink;
    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.STRING)
    private String type;
    /**
     * Stored as text, and lookups compare it for exact string equality together with name.
     */
    @DatabaseField(columnName = BP_RUN_ID_COLUMN, dataType = DataType.STRING)
    private String bpRunId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOcrResultUrl() {
        return ocrResultUrl;
    }

    public void setOcrResultUrl(String ocrResultUrl) {
        this.ocrResultUrl = ocrResultUrl;
    }

    public String getOriginalDocumentLink() {
        return originalDocumentLink;
    }

    public void setOriginalDocumentLink(String originalDocumentLink) {
        this.originalDocumentLink = originalDocumentLink;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBpRunId() {
        return bpRunId;
    }

    public void setBpRunId(String bpRunId) {
        this.bpRunId = bpRunId;
    }
}
