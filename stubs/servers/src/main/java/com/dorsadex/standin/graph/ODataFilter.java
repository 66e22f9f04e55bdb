/*
 * Matches Graph items against each parsed eq/ne comparison. Graph also accepts or, not,
 * parentheses, lt, gt and functions such as startswith, but this stub throws
 * IllegalArgumentException for them.
 */
package com.dorsadex.standin.graph;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in: the part of Graph's OData {@code $filter} that mail clients send: comparisons
 * {@code <property> eq|ne <literal>} joined by {@code and}, where a literal is a quoted string (a
 * quote inside doubled), {@code true}, {@code false} or {@code null}.
 */
final class ODataFilter implements Predicate<ObjectNode> {

    private final List<String[]> comparisons = new ArrayList<>();

    ODataFilter(String filter) {
        List<String> tokens = tokens(filter == null ? "" : filter);
        for (int i = 0; i < tokens.size(); i += 4) {
            if (i + 2 >= tokens.size() || !tokens.get(i + 1).matches("eq|ne")
                    || (i + 3 < tokens.size() && !tokens.get(i + 3).equals("and"))) {
                throw new IllegalArgumentException("Unsupported filter: " + filter);
            }
            comparisons.add(new String[] {tokens.get(i), tokens.get(i + 1), tokens.get(i + 2)});
        }
    }

    @Override
    public boolean test(ObjectNode item) {
        for (String[] comparison : comparisons) {
            // Only a top-level property is read here. A Graph path such as
            // from/emailAddress/address is looked up as one name and compares as null.
            JsonNode value = item.get(comparison[0]);
            String actual = value == null || value.isNull() ? "null" : value.isTextual() ? "'" + value.asText() : value.toString();
            if (actual.equals(comparison[2]) != comparison[1].equals("eq")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits on blanks outside quotes; a string literal becomes its text after one quote.
     */
    private static List<String> tokens(String filter) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < filter.length()) {
            char c = filter.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '\'') {
                StringBuilder literal = new StringBuilder("'");
                i++;
                while (i < filter.length() && (filter.charAt(i) != '\'' || filter.startsWith("''", i))) {
                    literal.append(filter.charAt(i));
                    i += filter.startsWith("''", i) ? 2 : 1;
                }
                if (i >= filter.length()) {
                    throw new IllegalArgumentException("Unterminated literal in filter: " + filter);
                }
                tokens.add(literal.toString());
                i++;
            } else {
                int end = filter.indexOf(' ', i);
                end = end < 0 ? filter.length() : end;
                tokens.add(filter.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }
}
