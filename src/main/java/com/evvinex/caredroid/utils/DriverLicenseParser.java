/*
 * Checks that the text has the header marks, then splits it into lines. Each line that starts with
 * three capitals is stored in mElements as an element id with its trimmed value. parse clears the
 * map before reading. A later line with the same id replaces the value but keeps that id's first
 * place in the map's order.
 */
package com.evvinex.caredroid.utils;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses the text of a driver license barcode (AAMVA PDF417): a header starting with "@" and
 * naming "ANSI " (or "AAMVA"), then data elements, each on its own line, made of a three letter
 * element id (such as DCS for the family name) followed by its value.
 */
public class DriverLicenseParser {

    /**
     * The value of a data element read as text.
     */
    public static class StringElement {
        public String mValue;

        public void read(String raw) {
            // Values may be padded with spaces, which are trimmed; a null value stays null.
            mValue = raw == null ? null : raw.trim();
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public final String mData;
    /** The elements found, by element id. */
    public final Map<String, StringElement> mElements = new LinkedHashMap<>();

    public DriverLicenseParser(String data) {
        mData = data;
    }

    /**
     * Reads the elements of the data.
     *
     * @throws ParseException when the data is not a driver license barcode
     */
    public void parse() throws ParseException {
        if (mData == null || !mData.startsWith("@")) {
            throw new ParseException("Missing the compliance indicator '@'", 0);
        }
        // This position is used only as the offset of the final exception.
        int start = mData.indexOf("ANSI ");
        if (start < 0) {
            start = mData.indexOf("AAMVA");
        }
        if (start < 0) {
            throw new ParseException("Missing the file type 'ANSI '", 0);
        }
        mElements.clear();
        // Splits on line feeds, carriage returns and the record separator 0x1E, treating a run of
        // them as a single break.
        final String[] lines = mData.split("[\\n\\r\\x1e]+");
        for (String line : lines) {
            // The first element of a subfile follows the header or the subfile type "DL" on its
            // line: what comes before it is dropped.
            final String element = line.replaceFirst("^(?:(?:@|ANSI |AAMVA).*?)?DL(?=D[A-Z]{2})", "");
            // Example: "DLDCSSMITH" loses its "DL" and gives id DCS with the value "SMITH", while
            // "DAQ123" is kept whole. A line whose first three characters are not all capitals is
            // dropped.
            if (element.length() >= 3 && element.substring(0, 3).matches("[A-Z]{3}")) {
                final StringElement value = new StringElement();
                value.read(element.substring(3));
                mElements.put(element.substring(0, 3), value);
            }
        }
        if (mElements.isEmpty()) {
            throw new ParseException("No data element found", start);
        }
    }
}
