// Stand-in for the CAD tool's IP Toolbench (not the real product): file naming shared by the flows.
package altera.ipbu.flowbase;

public class StaticValues {

	/** The design file of baseName in the given HDL: "Verilog"/"verilog" give .v, "vhd"/"VHDL"/"vhdl" give .vhd. */
	public static String getDesignFileName(String baseName, String hdl) {
		String h = hdl.toLowerCase();
		if (h.startsWith("verilog"))
			return baseName + ".v";
		if (h.startsWith("vhd"))
			return baseName + ".vhd";
		throw new IllegalArgumentException("Unknown HDL type " + hdl);
	}
}
