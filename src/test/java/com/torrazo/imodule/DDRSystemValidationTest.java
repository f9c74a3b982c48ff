/*
 * Places a controller in a system with a clock source, connects the clocks, and runs its parent
 * validation over the dependencies it reports. The tests check the messages and the values that
 * validation records.
 */
package com.torrazo.imodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import altera.util.MessageHoarder;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IElementValidateWithParent;

import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

import standin.HostModule;
import standin.SystemModule;

public class DDRSystemValidationTest {

	@Test
	public void refclkRateIsCheckedAgainstTheClockSource() {
		IModule ctl = ConnectionPointsTest.create("altmemddr2");
		SystemModule system = new SystemModule("system");
		system.add(ctl);
		// A 50 MHz source against the controller's 100 MHz reference. Validation still returns
		// true with exactly one message, and it stores the source's name in ref_clk_source.
		HostModule clock = system.add(HostModule.clockSource("clk_50", 50000000L));
		system.connect(clock, "clk", ctl, "refclk");

		IElementValidateWithParent validation = ctl.getExtension(IElementValidateWithParent.class);
		Collection<IElement> dependencies = validation.getDependencies(system);
		assertEquals(Collections.singletonList(clock), dependencies);
		MessageHoarder messages = new MessageHoarder();
		assertTrue(validation.validateWithParent(dependencies, messages));
		assertEquals("clk_50", ctl.getValueString("ref_clk_source"));
		assertEquals(1, messages.size());
		assertEquals("The PLL reference clock frequency of 100.0 MHz does not match the clock frequency input to refclk",
				messages.get(0).getProblemDescription());
	}

	@Test
	public void sharedSysClkMustComeFromAControllersSysclk() {
		IModule ctl = ConnectionPointsTest.create("altmemddr2", "clk_source_sharing_en", "true");
		SystemModule system = new SystemModule("system");
		system.add(ctl);
		HostModule clock = system.add(HostModule.clockSource("clk", 100000000L));
		IElementValidateWithParent validation = ctl.getExtension(IElementValidateWithParent.class);
		MessageHoarder messages = new MessageHoarder();

		// nothing connected: no rule applies
		assertTrue(validation.validateWithParent(validation.getDependencies(system), messages));
		assertTrue(messages.isEmpty());

		// A plain clock source is not a controller's sysclk. Validation returns false, and because
		// the hoarder was empty before, the rule's message is its first entry.
		system.connect(clock, "clk", ctl, "shared_sys_clk");
		assertFalse(validation.validateWithParent(validation.getDependencies(system), messages));
		assertEquals("shared_sys_clk must be connected to a compatible DDR/DDR2 SDRAM High Performance Controller's sysclk output.",
				messages.get(0).getProblemDescription());
	}

}
