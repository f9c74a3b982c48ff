/*
 * Defines the Velocity block directive #mw_assignment_list. It reads the HDL language from context
 * key "Hdl" and looks up a collection of Assignment objects under the name given as its one
 * string-literal argument. It then writes a header line followed by the AssignmentList rendering
 * of that collection.
 */
package altera.gen.velocity;

import altera.gen.velocity.generics.Assignment;
import altera.gen.velocity.generics.AssignmentList;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.ParserTreeConstants;
import org.apache.velocity.runtime.parser.node.Node;

public class MWAssignmentList extends Directive {

	public void init(RuntimeServices rs, InternalContextAdapter context, Node node) throws Exception {
		super.init(rs, context, node);
	}

	public String getName() {
		return "mw_assignment_list";
	}

	/**
	 * As a block directive it must be closed with #end in the template, and the body is parsed as
	 * the last child; render never outputs that body.
	 */
	public int getType() {
		return BLOCK;
	}

	public boolean render(InternalContextAdapter context, Writer writer, Node node)
	throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
	{
		IModuleGenerateHDL.HDLLanguage lang = (IModuleGenerateHDL.HDLLanguage) context.get("Hdl");
		String list_name = "";
		// Velocity counts the block body as a child, so two children means exactly one argument
		// plus the body.
		int num_args = node.jjtGetNumChildren();
		if (num_args != 2) {
			throw new ParseErrorException(getName() + "() error : expected one parameter but " + num_args + " given.");
		}
		Node n = node.jjtGetChild(0);
		if (n.getType() != ParserTreeConstants.JJTSTRINGLITERAL) {
			throw new ParseErrorException(getName() + "() error: expected (but did not get) a string argument.");
		}
		{ // parse argument
			Object value = n.value(context);
			if (value == null) {
				throw new ParseErrorException(getName() + "() error: null argument.");
			}
			list_name = value.toString();
		}

		// write out the list
		Collection<Assignment> assignments = (Collection<Assignment>) context.get(list_name);
		// The collection is passed on unchecked, so a name absent from the context reaches
		// AssignmentList as null.
		AssignmentList alist = new AssignmentList(assignments, lang);
		PrintWriter p = new PrintWriter(writer);
		p.println("Inserted Assignments");
		p.println(alist.toHdlList());
		return true;
	}

}
