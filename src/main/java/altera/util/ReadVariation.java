/*
 * Parses a variation XML file with SAX and collects two things: the title and version of a
 * MEGACORE element, and each PRIVATE element's value converted by its type attribute into a
 * String, Boolean or Integer. All parsing happens in the constructor, where a handler writes
 * straight into the fields of the instance being built, and the getters then return those fields.
 * A later MEGACORE element or a repeated PRIVATE name overwrites the earlier one.
 */
package altera.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/* Reads XML files and looks up the following: 
 *  MEGACORE <title>: <version>
 *  <PRIVATE>  
 */ 
public class ReadVariation {
    private Map<String,Object> privates;
    private String megacoreName,
                   megacoreVersion;
    private ReadVariation() {} 
    public ReadVariation(File variationFile) throws IOException {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        SAXParser parser;
        try {
            // Do not resolve external entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser = parserFactory.newSAXParser();
        } catch (Exception e) {
            // Parser configuration failures are rethrown unchecked; an IOException from reading
            // the file propagates as declared.
            throw new RuntimeException(e);
        }
        InputSource in = new InputSource(new VariationFileXMLReader(variationFile));
 
        // Must exist before parsing, because the handler puts every PRIVATE entry straight into
        // this map.
        privates = new HashMap<String, Object>();
        SetObjectFieldsHandler handler = new SetObjectFieldsHandler(this);
        try {
            parser.parse(in, handler);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }
    
    public String getMegacoreName() {return megacoreName;}
    
    public String getMegacoreVersion() {return megacoreVersion;}

    /**
     * The live map is returned, so callers' changes affect this object.
     */
    public Map<String,Object> getPrivates() {return privates;}
    
    private static class SetObjectFieldsHandler extends DefaultHandler {
        /**
         * When true, each PRIVATE element also prints a Java field declaration, e.g. name WIDTH of
         * type INTEGER prints "public int WIDTH;".
         */
        public boolean printClassDefLines = false;        
        final public Map<String,TypeMapping> xmlTypeMap;
        {
            xmlTypeMap = new HashMap<String,TypeMapping>();
            xmlTypeMap.put("STRING", new TypeMapping() {
                {javaSourceName = "String";} // TODO - don't use this?
                public Object getValue(String value) {
                    return value;
                }
            });
            xmlTypeMap.put("BOOLEAN", new TypeMapping() {
                {javaSourceName = "boolean";}
                public Object getValue(String value) {
                    // Only the exact strings "1" and "true" give true; "TRUE", "0" or a missing
                    // value give false.
                    return "1".equals(value) || "true".equals(value);
                }
            });
            xmlTypeMap.put("INTEGER", new TypeMapping() {
                {javaSourceName = "int";}
                public Object getValue(String value) {
                    // "12" gives 12; a non-numeric or missing value throws NumberFormatException,
                    // which is caught and printed below.
                    return Integer.valueOf(value);
                }
            });
        }
        private final ReadVariation readv;
        public SetObjectFieldsHandler(ReadVariation readv) {
            this.readv = readv;
        }
        public void startElement(String uri, String localName, String qName, 
                Attributes attributes) throws SAXException {
            if (qName.equals("PRIVATE")) {
                String name = attributes.getValue("name");
                String type = attributes.getValue("type");
                String value = attributes.getValue("value");
                
                // An unknown or missing type yields null here, so the following use throws
                // NullPointerException, which the catch-all logs, and the entry is skipped.
                TypeMapping typeMapping = xmlTypeMap.get(type);
                
                try {
                    if (printClassDefLines) {
                        System.out.println("public " + typeMapping.javaSourceName + " " + name + ";");
                    }
                    Object val = typeMapping.getValue(value);
                    // The entry is stored only after conversion succeeds, so a PRIVATE element
                    // whose value fails to convert leaves no key in the map.
                    readv.privates.put(name, val);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (qName.equals("MEGACORE")) {
                // A missing attribute sets the field to null.
                readv.megacoreName = attributes.getValue("title");
                readv.megacoreVersion = attributes.getValue("version");
            }
        }
    }
    
    private static abstract class TypeMapping {
        public String xmlName;
        public String javaSourceName;
        public abstract Object getValue(String value);
    } 
}
