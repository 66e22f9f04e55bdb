/*
 * A document record with chainable setters: each stores its value and returns this so calls can be
 * strung together, and Lombok adds the getters.
 */
package com.dorsadex.jnw.model;

import java.net.URI;

import lombok.Getter;

@Getter
public class Document {
    private String name;
    private String content;
    private String type;
    private String s3Folder;
    private URI s3Link;

    public Document name(String name) {
        this.name = name;
        return this;
    }

    public Document content(String content) {
        this.content = content;
        return this;
    }

    public Document type(String type) {
        this.type = type;
        return this;
    }

    public Document s3Folder(String s3Folder) {
        this.s3Folder = s3Folder;
        return this;
    }

    public Document s3Link(URI s3Link) {
        this.s3Link = s3Link;
        return this;
    }
}
