package com.yahoo.yadsdk;

import com.yahoo.yadsdk.util.YAdLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * Parser class that is used to extract element contents from XML strings
 * 
 */
public class YSimpleXMLParser
{
    // Element tags of interest, each mapped to the contents parsed for it
    private Map<String, String> elementValues;
    
    
    /**
     * 
     * Class constructor - takes the set of elements to parse the contents of
     *
     * @param elements Set<String> of all the elements to search for and find contained text for
     */
    public YSimpleXMLParser(Set<String> elements)
    {
        // Instantiate and initialize our hash map of element tags that
        // we're interested in.
        elementValues = new HashMap<String, String>();
        // Each tag starts mapped to null. Tags never found in the XML still come back as keys with
        // null values.
        for (String elem : elements)
        {
            // The handler relies on containsKey, so a key must exist even though its value is
            // null.
            elementValues.put(elem, null);
        }
    }
    
    
    /**
     * 
     * Use the SAXParser to parse the XML string passed in and return the parsed contents
     *
     * @param xmlString Input string in XML format
     * 
     * @return A map with element tags and their corresponding contained text
     */
    public Map<String, String> parse(String xmlString)
    {
        // A new factory and parser are created on each call. Parsers are not reused between
        // strings.
        SAXParserFactory spf = SAXParserFactory.newInstance();        
        StringReader reader = new StringReader(xmlString);
        
        try 
        {
            SAXParser parser = spf.newSAXParser();
            // Do not resolve external entities; ignored where the reader does not support it
            try
            {
                // Disabling external entities stops the document from pulling in outside content.
                // Readers without these features throw, and parsing then continues without them.
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
            }
            // The handler writes straight into this instance's map, so values from an earlier
            // parse stay unless overwritten.
            YSimpleXMLHandler xmlHandler = new YSimpleXMLHandler(elementValues);
            
            // A null xmlString fails here and is caught by the generic handler below.
            parser.parse(new InputSource(reader), xmlHandler);
        } 
        catch (SAXException e) 
        {
            // Each parse failure is only logged. The method still returns the map holding whatever
            // was captured before the error.
            String errorMsg = "YSimpleXMLParser: Hit a SAXException while parsing the ad string!";
            YAdLog.e("yadsdk_log", errorMsg, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.v("yadsdk_log",
                    errorMsg,
                    Constants.LogSensitivity.WHOLE_WORLD);
        }
        catch (IOException e)
        {
            String errorMsg = "YSimpleXMLParser: Hit an IOException while parsing the ad string!";

            YAdLog.e("yadsdk_log", errorMsg, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.v("yadsdk_log",
                    errorMsg,
                    Constants.LogSensitivity.WHOLE_WORLD);
        }
        catch (ParserConfigurationException e)
        {
            String errorMsg = "YSimpleXMLParser: Hit a ParserConfigurationException while parsing the ad string!";
            
            YAdLog.e("yadsdk_log", errorMsg, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.v("yadsdk_log",
                    errorMsg,
                    Constants.LogSensitivity.WHOLE_WORLD);
        }
        catch (Exception e)
        {
            String errorMsg = "YSimpleXMLParser: Hit an Exception while parsing the ad string!";
            
            YAdLog.e("yadsdk_log", errorMsg, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.v("yadsdk_log",
                    errorMsg,
                    Constants.LogSensitivity.WHOLE_WORLD);
        }
        
        // Returns the instance's own map, not a copy. It is the same object on every call and is
        // never null.
        return elementValues;
    }
}
