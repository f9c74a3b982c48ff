/*
 * Implements the Velocity line directive #mw_insert_dq_group_assignments, which emits
 * pin-assignment attributes for the DQS groups of a memory interface. render reads the module from
 * the context key IModule and resolves its family parameter. It passes Cyclone III and Tarpon to
 * renderC3, and every other family raises UnsupportedDeviceFamily. renderC3 reads the data width,
 * the group width, the clock frequency and the DM enable flag. From these it builds one attribute
 * string: a DQS_FREQUENCY entry per group, a DQ_GROUP entry per DQ pin and, when DM pins are
 * enabled, one per DM pin. The string is wrapped in VHDL or Verilog attribute syntax according to
 * the Hdl context value.
 */
package altera.gen.velocity;

import altera.util.UnsupportedDeviceFamily;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

public class MWInsertDQGroupAssignments extends Directive {

    /**
     * The LINE type means Velocity expects no body and no #end for this directive.
     */
    @Override
    public int getType() {
        return LINE;
    }

    @Override
    public String getName() {
        return "mw_insert_dq_group_assignments";
    }

    @Override
    public boolean render(InternalContextAdapter ctx, Writer writer, Node node)
            throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {

        IModule m = (IModule) ctx.get("IModule");

        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(m, "family"));
        // Only the two listed families return from here; all others leave the switch and reach the
        // throw below.
        switch (family) {
            case CYCLONEIII: case TARPON:
                return renderC3(ctx, writer, node);
        }
        throw new UnsupportedDeviceFamily(family);
    }

    public boolean renderC3(InternalContextAdapter ctx, Writer rawWriter, Node node)
            throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {
        final PrintWriter writer = new PrintWriter(rawWriter);

        // Hdl must be VHDL or VERILOG; any other value, null included, reaches the
        // RuntimeException at the end of this method.
        IModuleGenerateHDL.HDLLanguage lang = (IModuleGenerateHDL.HDLLanguage) ctx.get("Hdl");

        IModule m = (IModule) ctx.get("IModule");
        int mem_if_dwidth = Utils.paramI(m, "mem_if_dwidth");
        int mem_if_dq_per_dqs = Utils.paramI(m, "mem_if_dq_per_dqs");
        Double freq = Utils.paramD(m, "mem_if_clk_mhz");
        boolean dm_enable = Utils.paramS(m, "MEM_IF_DM_PINS_EN").equalsIgnoreCase("yes");

        // This is integer division: 72 data bits at 8 per group give 9 groups. With 76 bits the
        // result is still 9, so the leftover bits get no group of their own.
        int num_dqs_groups = mem_if_dwidth / mem_if_dq_per_dqs;

        writer.println("DQS pin assignments");

        // Use at least one group when the data width is narrower than a DQS group
        if (num_dqs_groups <= 0) {
            // For example, 4 data bits at 8 per group give 0, which is raised to 1 here; the DQ
            // loop below then stops after dq 3 because of its width bound.
            num_dqs_groups = 1;
        }

        // DQ_GROUP size and DM pins per group depend on the DQS group width
        int dq_group;
        int num_dm_pins_per_dqs_group;
        // A group 32 bits wide uses DQ_GROUP 36 with four DM pins; every other width, 8 included,
        // uses 9 and one DM pin.
        if (mem_if_dq_per_dqs == 32) {
            dq_group = 36;
            num_dm_pins_per_dqs_group = 4;
        } else {
            dq_group = 9;
            num_dm_pins_per_dqs_group = 1;
        }

        // Collects the assignments for either language; each entry starts with a space and ends
        // with a semicolon.
        StringBuffer b = new StringBuffer();

        if (lang == IModuleGenerateHDL.HDLLanguage.VHDL) {

            writer.println("attribute altera_attribute : string;");
            b.append("attribute altera_attribute OF rtl : ARCHITECTURE IS \"");
            for (int dqs = 0; dqs < num_dqs_groups; dqs++) {
                // freq is a Double, so it prints in Double.toString form, such as 200.0MHz.
                b.append(" -name DQS_FREQUENCY " + freq + "MHz -to dqs:" + dqs + ":dqs_obuf;");
                // The second bound keeps the absolute bit index below the data width, which trims
                // the last group when the width is smaller than a full group.
                for (int dq = 0; dq < mem_if_dq_per_dqs && ((dqs * mem_if_dq_per_dqs) + dq) < mem_if_dwidth; dq++) {
                    b.append(" -name DQ_GROUP " + dq_group + " -to dqs_group:" + dqs + ":dq:" + dq + ":dq_ibuf -from dqs:" + dqs + ":dqs_obuf;");
                }
                if (dm_enable) {
                    for (int dm_pin = 0; dm_pin < num_dm_pins_per_dqs_group; dm_pin++) {
                        // DM indexes run on across groups: with four DM pins per group, group 1
                        // gets dm 4 through 7.
                        b.append(" -name DQ_GROUP " + dq_group + " -to dm:" + (dqs * num_dm_pins_per_dqs_group + dm_pin) + ":dm_obuf -from dqs:" + dqs + ":dqs_obuf;");
                    }
                }

            }
            // Drops the final semicolon so the closing quote follows the last entry.
            // num_dqs_groups is at least one here, so the buffer always ends in a semicolon at
            // this point.
            b.deleteCharAt(b.length() - 1);
            b.append("\";");
        } else if (lang == IModuleGenerateHDL.HDLLanguage.VERILOG) {
            // Records whether any entry was appended, so the trim after the loop removes only a
            // semicolon that exists.
            boolean trailing_semicolon = false;
            int dqs = 50;
            b.append("(* altera_attribute = \"");
            for (dqs = 0; dqs < num_dqs_groups; dqs++) {
                trailing_semicolon = true;
                b.append(" -name DQS_FREQUENCY " + freq + "MHz -to dqs[" + dqs + "].dqs_obuf;");
                for (int dq = 0; dq < mem_if_dq_per_dqs && ((dqs * mem_if_dq_per_dqs) + dq) < mem_if_dwidth; dq++) {
                    b.append(" -name DQ_GROUP " + dq_group + " -to dqs_group[" + dqs + "].dq[" + dq + "].dq_ibuf -from dqs[" + dqs + "].dqs_obuf;");
                }
                if (dm_enable) {
                    for (int dm_pin = 0; dm_pin < num_dm_pins_per_dqs_group; dm_pin++) {
                        b.append(" -name DQ_GROUP " + dq_group + " -to dm[" + (dqs * num_dm_pins_per_dqs_group + dm_pin) + "].dm_obuf -from dqs[" + dqs + "].dqs_obuf;");
                    }
                }
            }
            if (trailing_semicolon) {
                b.deleteCharAt(b.length() - 1);
            }
            b.append("\" *)");

        } else {
            throw new RuntimeException("Unsupported HDL \"" + lang + "\"");
        }
        // The attribute is written as one line, after the heading line printed earlier.
        writer.println(b.toString());


        return true;
    }
}
