/*
 * Unchecked exception thrown for an unsupported HDL language; the constructors either build a
 * fixed message, appending the given language's string form, or pass a message and cause through
 * unchanged.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

public class UnsupportedHdl extends UnsupportedOperationException {
    private static final long serialVersionUID = -5586435425117305910L;

    public UnsupportedHdl() {
        super("Unsupported memory type.");
    }

    public UnsupportedHdl(IModuleGenerateHDL.HDLLanguage type) {
        super("Unsupported memory type: " + type);
    }

    public UnsupportedHdl(String message) {
        super(message);
    }

    public UnsupportedHdl(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedHdl(Throwable cause) {
        super(cause);
    }
}
