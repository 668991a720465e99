package com.yahoo.yadsdk;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Class that handles the various callbacks from the SAXParser. Interested in knowing
 * what the current tag / element is and getting the text contained inside that
 * tag / element.
 * Typical use would for this is to detect an <Ads> element in the tree
 * and learn the ad contents that are contained within this Ads element.
 * 
 */
public class YSimpleXMLHandler extends DefaultHandler 
{
    /**
     * Pointer to the local map that contains the element tags for which
     * we're looking to extract the content of.
     */
    Map<String, String> elementValues;
    
    private static final String ENVELOPE_TAG = "envelope";
    private static final String ADS_TAG = "ads";
    
    /**
     * Is the parser currently capturing data that is contained within
     * the current element
     */
    boolean capturing = false;
    String currentElement = null;
    
    /**
     * Text contained within the current element
     */
    StringBuilder textBuffer = null;
    
    /**
     * Used to create an instance of the SimpleXMLHandler with elementValues pre-populated
     *
     * @param elementValues The map to store the "text within elements" result from the SAX parser
     */
    public YSimpleXMLHandler(Map<String, String> elementValues) 
    {
        super();
        this.elementValues = elementValues;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
        // Called possibly several times per element, so text is appended rather than replaced.
        super.characters(ch, start, length);
        
        // If we're previously informed that the current element contains some text of interest
        if (capturing) 
        {
            // Add to our buffer the text contained within this element
            textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void startDocument() throws SAXException 
    {
        super.startDocument();
        // Used to capture the contents within the current element we're parsing
        textBuffer = new StringBuilder();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException 
    {
        super.endElement(uri, localName, qName);
        
        // Reached the end of element we care about
        if (localName.equalsIgnoreCase(ADS_TAG)) 
        {
            textBuffer.delete(0, textBuffer.length());
            capturing = false;
            currentElement = null;
        }
        
        // Matches on either name, ignoring case, because startElement may have stored either the
        // localName or the qName.
        if (localName.equalsIgnoreCase(currentElement) || qName.equalsIgnoreCase(currentElement))
        {
            // Stores the text accumulated since the tracked element started, including text of any
            // nested elements.
            elementValues.put(currentElement, textBuffer.toString());
            
            // Reset the buffer
            textBuffer.delete(0, textBuffer.length());
            // Shrinks the builder's capacity after clearing, so a large element does not keep its
            // memory for the rest of the document.
            textBuffer.trimToSize();
            capturing = false;
            currentElement = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException 
    {
        super.startElement(uri, localName, qName, attributes);
        
        // Only keys pre-seeded in the map are tracked, and the match is case-sensitive here,
        // unlike in endElement.
        if (elementValues.containsKey(localName) || elementValues.containsKey(qName))
        {
            // Capture the text contained in this element, when we see it
            capturing = true;
            // A match on localName is preferred over the qName.
            currentElement = (elementValues.containsKey(localName)) ? localName : qName;
            
            // For these two tags, the value becomes the attributes, e.g. "id=5;type=b;". For ads,
            // endElement clears currentElement first, so this string is kept; for envelope, the
            // text written at endElement replaces it.
            if ((currentElement.equals(ENVELOPE_TAG) || currentElement.equals(ADS_TAG))  
                    && (attributes.getLength() > 0))
            {
                // Check if there are any attributes associated with <envelope> or <Ads> tags & extract the associated info
                StringBuffer envelopeAttrVal = new StringBuffer();
                for (int i = 0; i < attributes.getLength(); ++i)
                {
                    // Pairs are joined as name=value; and each one ends with a semicolon.
                    envelopeAttrVal.append(attributes.getLocalName(i)).append("=").append(attributes.getValue(i)).append(";");
                }
                // This writes into the caller's map right away, before the element closes.
                elementValues.put(currentElement, envelopeAttrVal.toString());
            }
        }
    }
}
