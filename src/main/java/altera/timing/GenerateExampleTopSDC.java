/*
 * Writes the example top level's SDC file with one set_false_path line per status port: pnf,
 * test_complete and the pnf_per_byte bus. When the module's memory type is DDR3, it also cuts
 * mem_reset_n.
 */
package altera.timing;

import altera.gen.FileGenerator;
import altera.gen.GenerateFailed;
import altera.util.EMemoryType;
import altera.util.TclEncoder;

import com.torrazo.entityinterfaces.IModule;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the SDC file for the example top level, cutting timing to its status ports.
 */
public class GenerateExampleTopSDC
  extends FileGenerator
{
	private final String exampleTopName;
	private final String[] topLevelPortsToCut = {
		"pnf",
		"test_complete",
		"pnf_per_byte[*]",
	};

	private final String[] ddr3ExtraCuts = {
		"mem_reset_n",
	};
  private final IModule module;
  
	public GenerateExampleTopSDC(IModule module, String exampleTopName)
	{
    this.module = module;
    this.exampleTopName = exampleTopName;
	}

	@Override
	public String getFileName()
	{ return exampleTopName + ".sdc"; }

	@Override
	public void writeFile(PrintWriter out)
		throws IOException, GenerateFailed
	{
		// The memory type comes from the module's "mem_if_memtype" value and decides only whether
		// the DDR3 cut is added.
		EMemoryType memoryType = EMemoryType.fromString(module.getValueString("mem_if_memtype"));

		for (String port : topLevelPortsToCut)
			writeCut(out, port);

		if (memoryType == EMemoryType.DDR3) {
			for (String port : ddr3ExtraCuts)
				writeCut(out, port);
		}
	}

	private void writeCut(PrintWriter out, String port)
	{
		// Paths from every source are cut to the named port. The name passes through TclEncoder
		// before being placed in quotes in get_ports.
		out.println("set_false_path -from * -to [get_ports \"" + TclEncoder.encode(port) + "\"]");
	}
}
