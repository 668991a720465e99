/*
 * Turns a configuration XML string into a map from each element directly under any global element
 * to its trimmed text, and flags whether any entry was found. Callers run parse, then read
 * isConfigurationValid and getConfiguration; every parse replaces the previous result, and a
 * failed parse leaves an empty map and an invalid flag.
 */
package com.yahoo.yadsdk.util;

import com.yahoo.yadsdk.Constants;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses a configuration document of the form
 * &lt;config&gt;&lt;global&gt;&lt;Key&gt;Value&lt;/Key&gt;...&lt;/global&gt;&lt;/config&gt;
 * into a map of key to value. The configuration is valid when the document parsed and its
 * global section held at least one entry.
 */
public class YSimpleDOMParser {

    private static final String GLOBAL_TAG = "global";

    private final Map<String, String> mConfiguration = new HashMap<String, String>();
    private boolean mIsValid = false;

    public void parse(String configuration) {
        // Reset first, so null, blank or broken input never leaves an older configuration visible.
        mConfiguration.clear();
        mIsValid = false;
        if (configuration == null || configuration.trim().length() == 0) {
            YAdLog.w("yadsdk_log", "YSimpleDOMParser: Nothing to parse!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(configuration)));
            NodeList globals = document.getElementsByTagName(GLOBAL_TAG);
            for (int i = 0; i < globals.getLength(); i++) {
                NodeList entries = globals.item(i).getChildNodes();
                for (int j = 0; j < entries.getLength(); j++) {
                    Node entry = entries.item(j);
                    // Only element children count, so whitespace text between entries is skipped;
                    // several global elements merge into one map, and a repeated key keeps its
                    // last value.
                    if (entry.getNodeType() == Node.ELEMENT_NODE) {
                        String value = entry.getTextContent();
                        // For <Key>  on </Key> the stored value is "on", and an element with no
                        // text is stored as "".
                        mConfiguration.put(((Element) entry).getTagName(), value == null ? "" : value.trim());
                    }
                }
            }
            // A well-formed document without entries, such as <config><global/></config>, stays
            // invalid.
            mIsValid = !mConfiguration.isEmpty();
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YSimpleDOMParser: Unable to parse the configuration!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            mConfiguration.clear();
        }
    }

    public boolean isConfigurationValid() {
        return mIsValid;
    }

    public Map<String, String> getConfiguration() {
        // A copy, so callers cannot alter the parser's map.
        return new HashMap<String, String>(mConfiguration);
    }
}
