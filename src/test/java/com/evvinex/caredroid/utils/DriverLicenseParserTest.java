/*
 * Checks that DriverLicenseParser reads the data elements of license barcode text into mElements
 * and refuses text without the header.
 */
package com.evvinex.caredroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.ParseException;

import org.junit.Test;

/** Reading the barcode of a driver license, as contact creation does. */
public class DriverLicenseParserTest {

    @Test
    public void readsTheDataElementsAfterTheHeader() throws ParseException {
        // The header is @, line feed, record separator, carriage return, then ANSI with
        // fixed-width fields; the elements after DL are a three-letter code followed by the value
        // up to the line end.
        DriverLicenseParser parser = new DriverLicenseParser(
                "@\n\u001e\rANSI 636014040002DL00410278ZC03190024DLDCSDOE\nDACJOHN  \nDBB01021980\r\n");
        parser.parse();
        assertEquals("DOE", parser.mElements.get("DCS").toString());
        // The trailing spaces after JOHN are dropped from the value.
        assertEquals("JOHN", parser.mElements.get("DAC").toString());
        assertEquals("01021980", parser.mElements.get("DBB").toString());
    }

    @Test
    public void textThatIsNotALicenseBarcodeIsRefused() {
        assertThrows(ParseException.class, () -> new DriverLicenseParser("DCSDOE").parse());
        // Text with no header and text cut off after @ and the line feed both throw
        // ParseException.
        assertThrows(ParseException.class, () -> new DriverLicenseParser("@\nDCSDOE").parse());
    }
}
