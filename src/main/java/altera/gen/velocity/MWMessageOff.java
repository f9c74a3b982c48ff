/*
 * Implements the Velocity block directive #mw_message_off, which writes a single altera
 * message_off comment listing the codes given in its quoted argument. The comment starts with --
 * for VHDL and // for any other Hdl value. The directive body is required but never rendered.
 */
package altera.gen.velocity;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

public class MWMessageOff extends Directive {

  @Override
  public String getName() {
    return "mw_message_off";
  }

  @Override
  public int getType() {
    return BLOCK;
  }

  @Override
  public boolean render(InternalContextAdapter ctx, Writer writer, Node node) throws IOException, ResourceNotFoundException, ParseErrorException,
  MethodInvocationException {

    IModuleGenerateHDL.HDLLanguage lang = (IModuleGenerateHDL.HDLLanguage) ctx.get("Hdl");

    // Needs both an argument and a body child; with one child or none, the usage error is thrown.
    if (node.jjtGetNumChildren() > 1) {
      String numberList = node.jjtGetChild(0).getFirstToken().toString();
      numberList = numberList.substring(1, numberList.length() - 1);
      // The limit of -1 keeps empty entries, so an argument of 1,,2 yields three items with an
      // empty middle one.
      String[] numbers = numberList.split(",", -1);

      String messageOffLine = "";
      messageOffLine += (lang == IModuleGenerateHDL.HDLLanguage.VHDL) ? "--" : "//";
      messageOffLine += " altera message_off";
      // For example, the argument 10036,10037 under Verilog produces the line // altera
      // message_off 10036 10037; a space after a comma is kept, which gives two spaces before the
      // next code.
      for (int i = 0; i < numbers.length; i++) {
        messageOffLine += " " + numbers[i];
      }
      writer.write("\n" + messageOffLine);
      return true;
    } else {
      throw new ParseErrorException("Incorrect usage of the #mw_message_off directive. Usage: \n#mw_message_off (\"<error codes>\")\n\n#end");
    }
  }
}
