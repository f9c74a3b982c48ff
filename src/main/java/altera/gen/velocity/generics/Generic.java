/*
 * Describes one HDL generic parameter: a name, one of three value kinds, and a value whose runtime
 * class follows the kind. The list classes in this package read the kind to choose how the value
 * is printed and cast it back to match. Constructors either parse text, map a boolean onto the
 * chosen kind, or infer the kind from a Java int, double, boolean or String.
 */
package altera.gen.velocity.generics;

public class Generic {
    public enum EGenericType { INTEGER, DOUBLE, STRING };
    private String genericName;
    private EGenericType type;
    /**
     * Integer for INTEGER, Double for DOUBLE and String for STRING; the list writers cast by this
     * rule.
     */
    private Object value;
    
    public String getGenericName() {
        return genericName;
    }

    public EGenericType getType() {
        return type;
    }
    
    public Object getValue() {
        return value;
    }
      
    /**
     * Parses the text per kind, so "12" as INTEGER becomes 12, and text that is not a number
     * throws NumberFormatException.
     */
    public Generic(String genericName, EGenericType type, String value) {
        this.genericName = genericName;
        this.type = type;
        switch (type) {
        case INTEGER:
            this.value = new Integer(value);
            break;
        case DOUBLE:
            this.value = new Double(value);
            break;
        case STRING:
            this.value = value;
            break;
        default:
            throw new RuntimeException("Unkown type");        
        }
    }
    
    /**
     * Maps true to 1, 1.0 or "true" and false to 0, 0.0 or "false", depending on the kind.
     */
    public Generic(String genericName, EGenericType type, Boolean value) {
        this.genericName = genericName;
        this.type = type;
        switch (type) {
        case INTEGER:
            this.value = (value) ? 1 : 0;
            break;
        case DOUBLE:
            this.value = (value) ? 1.0 : 0.0;
            break;
        case STRING:
            this.value = value.toString();
            break;
        default:
            throw new RuntimeException("Unkown type");        
        }
    }
    
    /**
     * A plain boolean is stored as the STRING "true" or "false", so the writers print it in
     * quotes.
     */
    public Generic(String genericName, boolean value) {
        this.genericName = genericName;
        this.type = EGenericType.STRING;
        this.value = new Boolean(value).toString();
    }
    
    public Generic(String genericName, int value) {
        this.genericName = genericName;
        this.type = EGenericType.INTEGER;
        this.value = new Integer(value);
    }
    
    public Generic(String genericName, double value) {
        this.genericName = genericName;
        this.type = EGenericType.DOUBLE;
        this.value = new Double(value);
    }
    
    public Generic(String genericName, String value) {
        this.genericName = genericName;
        this.type = EGenericType.STRING;
        this.value = value;
    }
    
}
