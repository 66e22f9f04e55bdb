package com.dorsadex.odf.service.mail.entity;

/**
 * Provides set of flags which can be applied to email
 */
public enum EmailFlag {
    /**
     * Read state that can be applied to an email.
     */
    UNREAD,
    READ
}
