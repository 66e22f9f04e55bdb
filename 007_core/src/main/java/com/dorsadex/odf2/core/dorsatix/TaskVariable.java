/*
 * Maps each constant to the binding variable name returned by toString, which TaskInput and
 * TaskOutput use for lookups and removals. For example, PARENT_TRANSACTION_ID gives
 * "_sys_parent_transaction_uuid", while name() still returns the constant name.
 */
package com.dorsadex.odf2.core.dorsatix;

public enum TaskVariable {
    TRANSACTION_ID("_sys_transaction_id"),
    TRANSACTION_STATUS("_sys_transaction_status"),
    NEW_TRANSACTION_STATUS("_sys_new_transaction_status"),
    PARENT_TRANSACTION_ID("_sys_parent_transaction_uuid"),
    OCR_TASK_ID("_sys_ocr_task_id"),
    OCR_CACHE_KEY("_sys_ocr_cache_key"),
    OCR_TYPE("_sys_ocr_type"),
    OCR_EXPORT_TYPE("_sys_ocr_export_type");

    private final String variable;

    TaskVariable(String variable) {
        this.variable = variable;
    }

    @Override
    public String toString() {
        return variable;
    }

}
