/*
 * Reads a whole UTF-8 CSV file into memory at construction with Commons CSV. The first record
 * supplies the column names, and each later record becomes a map from those names to its values.
 */
package com.dorsadex.spoke.csv;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * A CSV file with a header line, read as its column names and its rows by column name.
 */
public class CsvData {

    private final List<String> headers;
    private final List<Map<String, String>> rows = new ArrayList<>();

    public CsvData(File file) {
        // The default format splits on commas and honours double quotes, so a quoted field such as
        // "1,200.00" stays one value.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
             CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build()
                     .parse(reader)) {
            headers = parser.getHeaderNames();
            for (CSVRecord record : parser) {
                rows.add(record.toMap());
            }
        } catch (IOException e) {
            // A read failure surfaces unchecked and names the file.
            throw new IllegalStateException(String.format("Unable to read CSV data from %s", file), e);
        }
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<Map<String, String>> getRows() {
        return rows;
    }
}
