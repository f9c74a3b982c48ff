/*
 * Registers the build-flow switches, seeding debug mode from the ini reader; validation only logs
 * an info message when debug mode is on and never fails.
 */
package com.torrazo.parameters;

import altera.util.ReadINI;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class FlowSettings extends ParameterGroup {
	public FlowSettings(IModule module, ReadINI ini) {
		super(module);
		// The ini setting is read once here and becomes the default of debug_en.
		boolean debug_en = ini.isDebugEnabled();
		addParameter(new Parameter<Boolean>("debug_en", "Debug Mode", debug_en));
		addParameter(new Parameter<Boolean>("use_generated_memory_model", "Add generic generated memory model to project", true));
		addParameter(new Parameter<Boolean>("export_debug_port", "Export debug port", false));
        addParameter(new Parameter<Boolean>("pipeline_commands", "pipeline commands", false));		
	}

	@Override
	public boolean validate(IMessageLogger logger) {
		if (module.getValue("debug_en", Boolean.class).equals(true)) {
			Utils.info(logger, module, "The wizard is in debug mode");
		}
		return true;
	}
}
