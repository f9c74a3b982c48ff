/*
 * A Velocity block directive named mw_delete. getType is BLOCK, so the parser expects a matching
 * #end. render never visits the node's children, so directives and references inside the block are
 * not evaluated either.
 */
package altera.gen.velocity;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

/*
 * Deletes the directive body from the output: nothing between #mw_delete() and #end is written.
 */
public class MWDelete extends Directive {

	@Override
	public String getName() {
		return "mw_delete";
	}

	@Override
	public int getType() {
		return BLOCK;
	}

	@Override
	public boolean render(InternalContextAdapter ctx, Writer writer, Node node) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {
		// Returning true reports success without writing anything to the writer.
		return true;
	}

}
