/*
 * Implements the Velocity block directive #mw_prefix. It renders its body and prefixes one name
 * inside it with the WrapperName context value, joined by an underscore. The name comes from the
 * quoted first argument, and the body is the second child.
 */
package altera.gen.velocity;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

/*
 * Prefixes a single occurrence of the given name in the directive body with the wrapper name.
 */
public class MWPrefixDirective extends Directive {

	@Override
	public String getName() {
		return "mw_prefix";
	}

	@Override
	public int getType() {
		return BLOCK;
	}

	@Override
	public boolean render(InternalContextAdapter ctx, Writer writer, Node node) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {

		String wrapperName = (String) ctx.get("WrapperName");

		StringWriter sw = new StringWriter();
		// Both the argument and the body are required; otherwise the usage error below is thrown.
		if(node.jjtGetNumChildren()>1){
			String name = node.jjtGetChild(0).getFirstToken().toString();
			// remove quotes
			name = name.substring(1, name.length()-1);
			// Renders into a StringWriter so the text can be checked and rewritten before anything
			// reaches the real writer.
			node.jjtGetChild(1).render(ctx, sw);
			String val = sw.toString();
			sw.close();

			// Equal first and last indexes mean the name appears once or not at all; a name absent
			// from the body passes the check and leaves the text unchanged.
			if(val.indexOf(name)!=val.lastIndexOf(name)){
				throw new ParseErrorException("Found more than once occurence of "+name+ " in " + val);
			}
			else {
				// For the name pll and the wrapper ddr, the replacement is ddr_pll.
				String newName = wrapperName+"_"+name;
				try{
					val = val.replace(name,newName);
				}
				catch (NullPointerException e){
					throw new ParseErrorException("Failed to replace "+name+ " in " + val);
				}

			val = "\n" + val;
			// After the newline is added, this drops the last two characters of the rendered body.
			// An empty body leaves a one-character string here, and substring then throws
			// StringIndexOutOfBoundsException.
			val = val.substring(0, val.length() - 2);
			writer.write(val);
			}
			return true;
			}
		else{
			throw new ParseErrorException("Incorrect usage of the #mw_prefix directive. Usage: \n" +
										  "#mw_prefix (\"<name to prefix>\")\n<line of code>\n#end");
		}

	}

}
