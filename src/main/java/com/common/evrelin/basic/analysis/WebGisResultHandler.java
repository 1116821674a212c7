package com.common.evrelin.basic.analysis;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Unwraps the reply of the map web services, e.g.
 * {@code <string xmlns="http://tempuri.org/">ESCAPED PAYLOAD</string>} or
 * {@code <boolean ...>true</boolean>}, into the element's text.
 */
public class WebGisResultHandler extends DefaultHandler {
    private StringBuilder resultCnt = new StringBuilder();

    @Override
    public void startDocument() {
        resultCnt.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // An escaped payload arrives in several chunks.
        resultCnt.append(ch, start, length);
    }

    /** The trimmed text, "" when there was none. */
    public String getResultCnt() {
        return resultCnt.toString().trim();
    }
}
