/*
 * Builds objects that implement a given interface by answering its getter calls from a map, using
 * a java.lang.reflect.Proxy with HashHandler as the handler. By default turnIntoObject calls every
 * declared method once through checkGetMethods, so a missing key makes it return null instead of
 * failing at first use. generateInterface works the other way, producing getter declarations in
 * source form from a map's keys and value types. The handler keeps a reference to the map, so
 * later changes to the map show through the proxy.
 */
package altera.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InterfaceFromMap {
    
    public static <T> T turnIntoObject(Map<String, ?> values, Class<T> interf) {
        return turnIntoObject(values, interf, true);
    }
    
    /**
     * Turn a map of values into a java object with the keys exposed as get[key] methods.
     *
     * Assumes that the values returned from each method invocation are immutable.
     */
    
    public static <T> T turnIntoObject(Map<String, ?> values, Class<T> interf, boolean check) {
        InvocationHandler handler = new HashHandler(values);
        
        Object res =  Proxy.newProxyInstance(interf.getClassLoader(), new Class[] { interf }, handler);
        if (check) {
            // Any failure during the check, including a method that takes parameters and so cannot
            // be called with none, prints the stack trace and returns null.
            try {
                checkGetMethods(interf, res);
            } catch (Throwable th) {
                th.printStackTrace();
                return null;
            }
        }
        return interf.cast(res);
        
    }
    
    
    private final static Map<String, String> nativeTypes = new HashMap<String, String>();

    static {
        nativeTypes.put("Boolean", "boolean");
        nativeTypes.put("Integer", "int"); 
    }
    
    
    
    /**
     * Each key yields one line: the entry "width" mapped to Integer 8 gives "public int
     * getWidth();". A null value or an empty key throws.
     */
    public static String generateInterface(Map<String, ?> values) {
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> i = values.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            
            Object v = values.get(key);
            String type = v.getClass().getName();
            
            if (type.startsWith("java.lang.")) {
                type = type.substring("java.lang.".length());
            }
            
            if (nativeTypes.containsKey(type)) {
                type = nativeTypes.get(type);
            }
            //Capitalize first letter of key
            char first = key.charAt(0);
            first = Character.toUpperCase(first);
            key = "" + first + key.substring(1);
            sb.append("public ");
            sb.append(type);
            sb.append(" ");
            sb.append("get");
            sb.append(key);
            sb.append("();\n");
        }
        return sb.toString();
    }
    
    
    
    public static void checkGetMethods(Class<?> interf, Object o) throws Throwable {
        Method[] methods = interf.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            methods[i].invoke(o);
        }
    }
    
    private static final class HashHandler implements InvocationHandler {
        
        private final Map<String, ?> values;
        public HashHandler(Map<String, ?> values) {
            this.values = values;
        }
        
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            
            
            String methodName = method.getName();
            // The getter "getWidth" looks up "Width" first, then "width". Any other method,
            // including toString, equals and hashCode, which Proxy also routes here, throws
            // RuntimeException.
            if (methodName.startsWith("get")) {
                String key = methodName.substring("get".length());
                if (!values.containsKey(key)) {
                    char first = key.charAt(0);
                    first = Character.toLowerCase(first);
                    key = "" + first + key.substring(1);
                }
                if (values.containsKey(key)) {
                    return values.get(key);
                } 
                throw new RuntimeException("No key in hash for method:" + method);
            }
            throw new RuntimeException("Can't proxy method:" + method);
        
        }
    }

}
