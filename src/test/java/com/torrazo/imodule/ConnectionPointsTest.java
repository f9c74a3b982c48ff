/*
 * Creates modules in the SOPC Builder context and checks the ports of the external conduit and the
 * list of connection points. create and point are package-visible, and the two other tests in this
 * package reuse them.
 */
package com.torrazo.imodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.catalog.PHYCatalogCardProvider;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.IPort.Direction;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues.EToolContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.Host;
import standin.Librarian;

public class ConnectionPointsTest {

	/**
	 * The settings are alternating name/value pairs, and the tool context is always SOPC_BUILDER.
	 */
	static IModule create(String element, String... values) {
		Librarian librarian = new Librarian();
		librarian.load(new PHYCatalogCardProvider());
		Map<String, String> settings = new LinkedHashMap<String, String>();
		for (int i = 0; i < values.length; i += 2) {
			settings.put(values[i], values[i + 1]);
		}
		return Host.create(librarian, element, EToolContext.SOPC_BUILDER, settings);
	}

	/**
	 * Returns the first point with that name, or null when none exists. ports() would then throw
	 * NullPointerException.
	 */
	static IConnectionPoint point(IModule module, String name) {
		for (IConnectionPoint cp : module.getConnectionPoints()) {
			if (cp.getName().equals(name)) {
				return cp;
			}
		}
		return null;
	}

	private static Map<String, IPort> ports(IModule module) {
		Map<String, IPort> ports = new HashMap<String, IPort>();
		for (IPort port : point(module, "external_connection").getPorts()) {
			ports.put(port.getName(), port);
		}
		return ports;
	}

	@Test
	public void phyPortsFollowTheMemoryTypeAndControllerPointsTheKits() {
		// DDR2 uses bidirectional DQ and DDR-only command pins. QDRII SRAM has an input mem_dq
		// with a separate mem_d and mem_rps_n, and an output mem_clk.
		IModule ddr2 = create("altmemphy", "family", "Stratix III", "mem_if_memtype", "DDR2 SDRAM");
		IModule qdr = create("altmemphy", "family", "Stratix III", "mem_if_memtype", "QDRII SRAM");
		Map<String, IPort> d = ports(ddr2);
		Map<String, IPort> q = ports(qdr);
		assertEquals(Direction.Bidir, d.get("mem_dq").getDirection());
		assertEquals(Direction.Input, q.get("mem_dq").getDirection());
		assertEquals(Direction.Bidir, d.get("mem_clk").getDirection());
		assertEquals(Direction.Output, q.get("mem_clk").getDirection());
		assertTrue(d.containsKey("mem_ras_n") && d.containsKey("mem_odt"));
		assertFalse(q.containsKey("mem_ras_n") || q.containsKey("mem_odt") || d.containsKey("mem_d"));
		assertTrue(q.containsKey("mem_d") && q.containsKey("mem_rps_n"));
		// The DQ port's width follows the module's mem_if_dwidth value.
		assertEquals(Integer.parseInt(ddr2.getValueString("mem_if_dwidth")), d.get("mem_dq").getWidth());

		// With ECC enabled, the controller lists eight points in a fixed order, ending with
		// ecc_slave and ecc_interrupt. Each point must refer back to this module.
		IModule ctl = create("altmemddr2", "ctl_ecc_en", "true");
		List<String> names = new ArrayList<String>();
		for (IConnectionPoint cp : ctl.getConnectionPoints()) {
			names.add(cp.getName() + ":" + cp.getType());
			assertEquals(ctl, cp.getModule());
		}
		assertEquals("[s1:avalon, external_connection:conduit, refclk:clock, sysclk:clock, auxfull:clock, auxhalf:clock, "
				+ "ecc_slave:avalon, ecc_interrupt:interrupt]", names.toString());
		IConnectionPoint refclk = point(ctl, "refclk");
		// The default reference clock is 100000000 Hz, that is 100 MHz.
		assertEquals(Long.valueOf(100000000L), refclk.getValue("clockRate", long.class));
		assertEquals("pll_ref_clk", refclk.getPorts().get(0).getName());
		assertEquals(Boolean.TRUE, point(ctl, "s1").getValue("isMemoryDevice", Boolean.class));
	}

}
