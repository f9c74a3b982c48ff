package altera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/** Tools for internationalization. */
public class I18 {
    /**
     * Loaded at class initialisation. A missing bundle makes the first use of I18 fail.
     */
    static ResourceBundle messages = 
        ResourceBundle.getBundle("altera/util/messages");

    /** Return a message specified in messages.properties. A message
     * parameter can be a simple String, or an Object with a toString method.
     * @param pattern The message pattern, with {0}, {1} interspersed as
     * needed.
     * @param arguments The values to fill into the pattern.
     * @return The internationalized string, or the unformatted pattern if
     * no message is found.
     */
    public static String n(String pattern, Object... arguments) {
        try {
            // MessageFormat treats a single quote as an escape, so apostrophes in messages must be
            // doubled. A missing key returns the pattern with the arguments not filled in.
            return MessageFormat.format(messages.getString(pattern), arguments);
        } catch (MissingResourceException e) {
            System.out.println("Missing " + e);
            return pattern;
        }
    }

    /** Set a File from which messages will be read. Overrides the default
     * resource bundle. */
    public static void setMessagesFile(File messages) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(messages);
            // If reading fails, the stack trace is printed and the previous bundle stays in use.
            ResourceBundle bundle = new PropertyResourceBundle(in);
            I18.messages = bundle;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
