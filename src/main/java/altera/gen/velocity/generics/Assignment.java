/*
 * Holds one named bit pattern as a string of binary digits, either given directly or built from an
 * int by zero-padding its binary form to a fixed width.
 */
package altera.gen.velocity.generics;

public class Assignment {

    private String name;
    private String bitPattern;

    public Assignment(String name, String bitPattern) {
        this.name = name;
        this.bitPattern = bitPattern;
    }

    public String getBitPattern() {
        return bitPattern;
    }

    public String getName() {
        return name;
    }

    public Assignment(String name, int value, int bitWidth) {
        this.name = name;
        bitPattern = pad(Integer.toBinaryString(value), bitWidth);
    }


    /**
     * Left-pads to exactly width digits, e.g. value 5 at width 6 gives "101" then "000101"; a
     * longer string throws, and a negative value yields 32 digits, so any width below 32 throws.
     */
    private String pad(String num, int width) {
        if (num.length() == width) {
            return num;
        } else if (num.length() > width) {
            throw new RuntimeException(
                    "Width of " + num + " is already greater than " + width + ". Unable to pad zeroes");
        }

        String result = num;
        for (int i = 0; i < (width - num.length()); i++) {
            result = "0" + result;
        }
        return result;
    }


}
