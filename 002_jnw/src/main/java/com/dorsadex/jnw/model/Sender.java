/*
 * A sender's name and email address, set through chainable setters that return this and read
 * through Lombok getters.
 */
package com.dorsadex.jnw.model;

import lombok.Getter;

@Getter
public class Sender {
    private String name;
    private String email;

    public Sender name(String name) {
        this.name = name;
        return this;
    }

    public Sender email(String email) {
        this.email = email;
        return this;
    }
}
