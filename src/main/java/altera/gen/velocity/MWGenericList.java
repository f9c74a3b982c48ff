/*
 * Defines the Velocity block directive #mw_generic_list. It writes a collection of Generic objects
 * as an HDL generic list, taking the collection from the template context under the name given as
 * its one string-literal argument. The language in context key "Hdl" picks VhdlGenericList or
 * VerilogGenericList, and any other value throws UnsupportedHdl. Output is a header line, then the
 * list indented to the column where the directive sat in the template.
 */
package altera.gen.velocity;

import altera.gen.velocity.generics.Generic;
import altera.gen.velocity.generics.GenericList;
import altera.gen.velocity.generics.VerilogGenericList;
import altera.gen.velocity.generics.VhdlGenericList;
import altera.util.UnsupportedHdl;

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

public class MWGenericList extends Directive {

	public void init(RuntimeServices rs, InternalContextAdapter context, Node node) throws Exception {
		super.init(rs, context, node);
	}

	public String getName() {
		return "mw_generic_list";
	}

	public int getType() {
		return BLOCK;
	}

	public boolean render(InternalContextAdapter context, Writer writer, Node node) throws
	IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
	{
		IModuleGenerateHDL.HDLLanguage lang = (IModuleGenerateHDL.HDLLanguage) context.get("Hdl");
		String list_name = "";
		int num_args = node.jjtGetNumChildren();
		// The block body counts as a child, so two children are one argument plus the body.
		if (num_args != 2) {
			throw new ParseErrorException(getName() + "() error : expected one parameter but " + num_args + " given.");
		}

		Node n = node.jjtGetChild(0);
		if (n.getType() != ParserTreeConstants.JJTSTRINGLITERAL) {
			throw new ParseErrorException(getName() + "() error: expected (but did not get) a string argument.");
		}
		{ // parse argument
			// Evaluating the literal gives the context key of the collection; a null result is
			// rejected rather than used as a key.
			Object value = n.value(context);
			if (value == null) {
				throw new ParseErrorException(getName() + "() error: null argument.");
			}
			list_name = value.toString();
		}

		// write out the list
		Collection<Generic> generics = (Collection<Generic>) context.get(list_name);
		GenericList glist;
		// Reference comparison is enough because HDLLanguage values are enum constants; a null
		// language falls through to UnsupportedHdl.
		if (lang == IModuleGenerateHDL.HDLLanguage.VHDL) {
			glist = new VhdlGenericList(generics);
		} else if (lang == IModuleGenerateHDL.HDLLanguage.VERILOG) {
			glist = new VerilogGenericList(generics);
		} else {
			throw new UnsupportedHdl(lang);
		}
		// Columns are 1-based, so a directive starting at column 5 gives an indent built from 4.
		// That indent is printed before the list and also passed to toHdlList.
		String indent = GenericList.spaces(node.getColumn()-1);
		PrintWriter p = new PrintWriter(writer);
		p.println("Inserted Generics");
		p.print(indent);
		p.println(glist.toHdlList(indent));
		return true;
	}

}
