/*
 * Immutable value for one invoice line (item, description, quantity, price, total), built only
 * through its Builder. Every field is a string, so equality is textual: two items match only if
 * all five strings are equal. hashCode hashes the same five fields to stay consistent with equals.
 */
package com.dorsadex.odf2.regression.bundle.model;

import java.util.Objects;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class InvoicePdfItem {

    public final String item;
    public final String description;
    public final String qty;
    public final String price;
    public final String total;

    private InvoicePdfItem(String item, String description, String qty, String price, String total) {
        this.item = item;
        this.description = description;
        this.qty = qty;
        this.price = price;
        this.total = total;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not an InvoicePdfItem, including null, is unequal. Numbers compare as
        // text, so qty "2" and qty "2.00" make different items.
        if (obj instanceof InvoicePdfItem) {
            InvoicePdfItem that = (InvoicePdfItem) obj;
            return item.equals(that.item) &&
                    description.equals(that.description) &&
                    qty.equals(that.qty) &&
                    price.equals(that.price) &&
                    total.equals(that.total);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, description, qty, price, total);
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Default for every field, so any property never set on the builder is the empty string
         * rather than null.
         */
        private static final String BLANK = "";

        private String item;
        private String description;
        private String qty;
        private String price;
        private String total;

        private Builder() {
            item = BLANK;
            description = BLANK;
            qty = BLANK;
            price = BLANK;
            total = BLANK;
        }

        public Builder item(String item) {
            this.item = item;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder qty(String qty) {
            this.qty = qty;
            return this;
        }

        public Builder price(String price) {
            this.price = price;
            return this;
        }

        public Builder total(String total) {
            this.total = total;
            return this;
        }

        /**
         * Takes a snapshot of the current values; the builder can keep being changed and built
         * again, and each call gives a new item.
         */
        public InvoicePdfItem build() {
            return new InvoicePdfItem(item, description, qty, price, total);
        }
    }
}
