/*
 * Lists the known configuration keys. Each constant carries the property name that Configuration
 * looks up.
 */
package com.dorsadex.odf2.core.settings;

public enum OdfConfigurationItem {
    OCR_S3_BUCKET("odf.ocr.s3.bucket"),
    OCR_CACHE_ENABLED("odf.ocr.cache.enabled"),
    OCR_SDK12_URL("odf.ocr.sdk12.url");

    private final String propertyName;

    OdfConfigurationItem(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
