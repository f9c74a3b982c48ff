/*
 * Defines the Velocity block directive #mw_initialize_sim_script, which takes no arguments and
 * ignores its block body. It writes fixed Tcl set commands for the nativelink_util namespace. The
 * HDL language comes from context key "Hdl" and the testbench entity name from context key
 * "WrapperName".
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

public class MWInitializeSimScript extends Directive {

	public String getName() {
		return "mw_initialize_sim_script";
	}

	public int getType() {
		return BLOCK;
	}

	public boolean render(InternalContextAdapter context, Writer writer, Node node) throws
	IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
	{
		IModuleGenerateHDL.HDLLanguage lang = (IModuleGenerateHDL.HDLLanguage) context.get("Hdl");
		String wrapper = (String) context.get("WrapperName");

		String text = "";
		text += "#set the path to your quartus project\n";
		text += "#set the name of your quartus project\n";
		text += "set ::nativelink_util::hdl " + '"' + lang.toString() + '"' + "\n";
		// The testbench name is the wrapper name plus "_example_top_tb", so a wrapper named mem0
		// gives mem0_example_top_tb.
		text += "set ::nativelink_util::testbench_entity_name " + '"' + wrapper + "_example_top_tb" + '"' + "\n";
		text += "set ::nativelink_util::toplevel_instance_name_in_testbench dut\n";
		text += "set ::nativelink_util::sim_time_in_ns 600000\n";
		text += "set ::nativelink_util::hdl " + '"' + lang.toString() + '"' + "\n";
		// The final command has no trailing newline, so template text after the directive
		// continues on the same line.
		text += "set ::nativelink_util::no_gui false";
		writer.write(text);

		return true;
	}
}
