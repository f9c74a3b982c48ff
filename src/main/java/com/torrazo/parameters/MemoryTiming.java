/*
 * Declares a module's memory timing parameters and checks them against the module's local
 * interface clock. The constructor registers each timing through addParameter, which also seeds
 * its current value with the default. validate turns the clock into a period and asks
 * getHighestPeriod or getLowestPeriod for each timing's limit in cycles. It truncates that limit
 * to one decimal with rounding and logs every violated limit, then returns false. The tINIT
 * warning and the deskew info messages never change the result.
 */
package com.torrazo.parameters;

import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.Message;

/**
 * Extends ParameterGroup, so getValue reads the values held in this group's inherited name-keyed
 * maps, while module.getValue reads from the IModule.
 */
public class MemoryTiming extends ParameterGroup
{

   /**
    * Registration order carries no meaning, because parameters are stored in a map keyed by name;
    * reusing a name would replace the earlier descriptor and its value.
    */
   public MemoryTiming(IModule module)
   {
      super(module);
      addParameter(new ContinuousRangeParameter<Double>("mem_if_tinit_us", "Memory Initialization Time", 200.0,
            0.001, 1000.0));
      addParameter(new ContinuousRangeParameter<Double>("mem_if_tmrd_ns", "Load mode register command period",
            10.0, 2.0, 39.0));
      addParameter(new ContinuousRangeParameter<Double>("mem_if_tras_ns", "Memory Initialization Time", 40.0,
            8.0, 200.0));
      addParameter(new ContinuousRangeParameter<Double>("mem_if_trcd_ns", "Memory Initialization Time", 15.0,
            4.0, 65.0));
      addParameter(new ContinuousRangeParameter<Double>("mem_if_trefi_us", "Memory Initialization Time", 7.0,
            1.0, 65534.0));
      addParameter(new ContinuousRangeParameter<Double>("mem_if_trfc_ns", "Memory Initialization Time", 70.0,
            14.0, 1651.0));
      addParameter(new ContinuousRangeParameter<Double>("mem_if_trp_ns", "Memory Initialization Time", 15.0,
            4.0, 65.0));
            addParameter(new ContinuousRangeParameter<Double>("mem_if_twr_ns", "Memory Initialization Time", 15.0,
             4.0, 65.0));
            // Uses the plain Parameter constructor, which takes its type from the default's class,
            // so this value is an Integer with no range attached.
            addParameter(new       Parameter<Integer>("mem_if_twtr_ck", "Memory Initialization Time", 2));
			addParameter(new ContinuousRangeParameter<Integer>("mem_tac_ps", "Memory Initialization Time", 400,
				300, 750));
			addParameter(new ContinuousRangeParameter<Integer>("mem_tdha_ps", "Memory Initialization Time", 200,
				10, 600));
			addParameter(new ContinuousRangeParameter<Integer>("mem_tdqsck_ps", "Memory Initialization Time", 300,
				100, 750));
			addParameter(new ContinuousRangeParameter<Double>("mem_tqh_ck", "Memory Initialization Time", 0.36,
				0.0, 1.0));
			addParameter(new ContinuousRangeParameter<Integer>("mem_tdqsq_ps", "Memory Initialization Time", 200,
				100, 500));
			addParameter(new ContinuousRangeParameter<Double>("mem_tdqss_ck", "Memory Initialization Time", 0.25,
				0.0, 0.3));
			addParameter(new ContinuousRangeParameter<Integer>("mem_tdsa_ps", "Memory Initialization Time", 200,
				10, 600));
			addParameter(new ContinuousRangeParameter<Double>("mem_tdsh_ck", "Memory Initialization Time", 0.2,
				0.1, 0.5));
			addParameter(new ContinuousRangeParameter<Double>("mem_tdss_ck", "Memory Initialization Time", 0.2,
				0.0, 0.3));
			addParameter(new ContinuousRangeParameter<Integer>("mem_tiha_ps", "Memory Initialization Time", 300,
				100, 1000));
			addParameter(new ContinuousRangeParameter<Integer>("mem_tisa_ps", "Memory Initialization Time", 300,
				100, 1000));
			addParameter(new ContinuousRangeParameter<Integer>("mem_tqhs_ps", "Memory Initialization Time", 300,
				100, 700));
   }

   /**
    * Each check runs to completion instead of returning at the first failure, so the logger
    * receives one error per violated timing; result only becomes false on an error.
    */
   @Override
   public boolean validate(IMessageLogger logger)
   {
      boolean result = true;
	  double clock_us;
      String wizardName = module.getElementClass().getName();
      // The clock checks apply only when the module's element class name matches one of these
      // three names, ignoring case; other modules go straight to the deskew messages.
      if (wizardName.equalsIgnoreCase("altmemddr") || wizardName.equalsIgnoreCase("altmemddr2") || wizardName.equalsIgnoreCase("altmemddr3")) { //ensure user clock meets the memory timing requirements
         double clock_mhz = module.getValue("local_if_clk_mhz", Double.class);
         // The reciprocal of the frequency in MHz is the period in microseconds; for example 200
         // MHz gives 0.005 us, and so 5 ns.
         clock_us = 1 / clock_mhz;
         double clock_ns = clock_us * 1000;
         // tMRD may span at most 3 cycles, so at 5 ns per cycle the limit is 15.0 ns and the 10 ns
         // default passes; a faster clock shrinks the limit.
         double   mem_if_tmrd_ns_high = rounding(getHighestPeriod("mem_if_tmrd_ns", clock_ns, 'n'), 1);
         double   mem_if_tmrd_ns      = getValue("mem_if_tmrd_ns", Double.class);
         if (mem_if_tmrd_ns > mem_if_tmrd_ns_high) {
            Utils.error(logger, module, "Cannot meet tMRD  requirement of  " + mem_if_tmrd_ns + " ns. For a "+ "Local interface clock frequency of " + clock_mhz + " Mhz, the maximum is " + mem_if_tmrd_ns_high
                                         + " ns. Click \"Modify Parameters\" to change the requirement or adjust the Local interface clock frequency.");
            result = false;
         }

          // Same pattern with 5 cycles: 25.0 ns at 200 MHz against the 15 ns default.
          double   mem_if_trcd_ns_high = rounding(getHighestPeriod("mem_if_trcd_ns", clock_ns, 'n'), 1);
            double   mem_if_trcd_ns =      getValue("mem_if_trcd_ns", Double.class);
            if (mem_if_trcd_ns > mem_if_trcd_ns_high) {
               Utils.error(logger, module, "Cannot meet tRCD  requirement of " + mem_if_trcd_ns + " ns. For a Local interface " +
                           "clock frequency of " + clock_mhz +
                           " Mhz, the maximum is " + mem_if_trcd_ns_high + " " +
                           "ns. Click \"Modify Parameters\" to change the requirement" + " " + "or adjust the Local interface clock frequency.");
               result = false;
            }

			// tRAS allows 15 cycles, which is 75.0 ns at 200 MHz.
			double	mem_if_tras_ns_high	=	rounding(getHighestPeriod("mem_if_tras_ns", clock_ns, 'n'), 1		);
			double	mem_if_tras_ns			=	getValue("mem_if_tras_ns", Double.class);
			if	(mem_if_tras_ns	>	mem_if_tras_ns_high)	{
					Utils.error(logger,	module,	"Cannot meet tRAS  requirement of " +	mem_if_tras_ns	+	" ns. For a Local interface "+	"clock frequency of "	+	clock_mhz	+
					" Mhz, the maximum is " + mem_if_tras_ns_high	+	" "	+	"ns. Click \"Modify Parameters\" to change the requirement "	+	"or adjust the Local interface clock frequency.");
					result	=	false;
				}


			// tRP uses the same 5-cycle limit as tRCD.
			double	mem_if_trp_ns_high	=	rounding(getHighestPeriod("mem_if_trp_ns", clock_ns, 'n'), 1		);
			double	mem_if_trp_ns				=	getValue("mem_if_trp_ns", Double.class);
			if	(mem_if_trp_ns	>	mem_if_trp_ns_high)	{
				Utils.error(logger,	module,	"Cannot meet tRP  requirement of " +	mem_if_trp_ns	+	" ns. For a Local interface "+	"clock frequency of "	+	clock_mhz	+
				" Mhz, the maximum is " + mem_if_trp_ns_high	+	" "	+	"ns. Click \"Modify Parameters\" to change the requirement "	+	"or adjust the Local interface clock frequency.");
				result	=	false;
			}

			// tREFI is the only lower bound: one cycle in microseconds, found by dividing the
			// nanosecond period by 1000. At 200 MHz that is 0.005 us, which rounding truncates to
			// 0.0 before the comparison.
			double	mem_if_trefi_us_low	=	rounding(getLowestPeriod("mem_if_trefi_us", clock_ns, 'u'), 1		);
			double	mem_if_trefi_us			=	getValue("mem_if_trefi_us", Double.class);

			if	(mem_if_trefi_us	<	mem_if_trefi_us_low)	{		
				Utils.error(logger,	module,	"Cannot meet tREFI  requirement of " +	mem_if_trefi_us	+	" us. For a Local interface "+	"clock frequency of "	+	clock_mhz	+
				" Mhz, the minimum is " + mem_if_trefi_us_low	+	" "	+	"us. Click \"Modify Parameters\" to change the requirement "	+	"or adjust the Local interface clock frequency.");
				result	=	false;
			}

			// tRFC allows 127 cycles, which is 635.0 ns at 200 MHz.
			double	mem_if_trfc_ns_high	=	rounding(getHighestPeriod("mem_if_trfc_ns", clock_ns, 'n'), 1		);
			double	mem_if_trfc_ns			=	getValue("mem_if_trfc_ns", Double.class);
			if	(mem_if_trfc_ns	>	mem_if_trfc_ns_high)	{
			Utils.error(logger,	module,	"Cannot meet tRFC  requirement of " +	mem_if_trfc_ns	+	" ns. For a Local interface "+	"clock frequency of "	+	clock_mhz	+
			" Mhz, the maximum is " + mem_if_trfc_ns_high	+	" "	+	"ns. Click \"Modify Parameters\" to change the requirement "	+	"or adjust the Local interface clock frequency.");
			result	=	false;
			}

			double	mem_if_twr_ns_high	=	rounding(getHighestPeriod("mem_if_twr_ns", clock_ns, 'n'), 1		);
			double	mem_if_twr_ns			=	getValue("mem_if_twr_ns", Double.class);
			if	(mem_if_twr_ns	>	mem_if_twr_ns_high)	{
						Utils.error(logger,	module,	"Cannot meet  tWR  requirement of " +	mem_if_twr_ns	+	" ns. For a Local interface "+	"clock frequency of "	+	clock_mhz	+
            " Mhz, the maximum is " + mem_if_twr_ns_high	+	" "	+	"ns. Click \"Modify Parameters\" to change the requirement "	+	"or adjust the Local interface clock frequency.");
				result	=	false;
			}

         if (!module.getValue("phy_if_type_afi",
               Boolean.class)) {  //skip this check if AFI core

            double mem_if_tinit_us = getValue("mem_if_tinit_us", Double.class);

            int max_tinit_ck =
               (int) Math.pow(2, 16) - 2;  //largest tINIT in clock cycles

            // 2^16 - 2 = 65534 cycles; at 200 MHz this gives 65534 * 0.005 = 327.67 us.
            double max_tinit_us =
               max_tinit_ck * clock_us;

            // Rounds up to two decimals, unlike the truncating rounding helper used for the other
            // limits, so the reported maximum is never below the computed one.
            max_tinit_us = (Math.ceil(max_tinit_us * 100) / 100);

            // Exceeding the maximum only logs a warning that the design gets the shorter tINIT;
            // result is left unchanged.
            if (mem_if_tinit_us > max_tinit_us) {
              Utils.warning(logger, module,

                    "Cannot achieve tINIT requirement of "
                    + mem_if_tinit_us + " us with a controller frequency of " +
                    clock_mhz + " MHz. " +
                    "The generated design will only have a tINIT of " +
                    max_tinit_us + " us."
                 );
            }
         }
      }

      // The deskew messages do not depend on the clock checks and are logged for any module whose
      // levelling flag is set.
      boolean levelling = module.getValue("levelling", Boolean.class);
      // Calling equalsIgnoreCase on the literal means a null mode string compares as false instead
      // of throwing.
      boolean dynamic_read_deskew = "dynamic".equalsIgnoreCase(module.getValue("read_deskew_mode", String.class));
      boolean dynamic_write_deskew = "dynamic".equalsIgnoreCase(module.getValue("write_deskew_mode", String.class));

      if (levelling)
      {
         // Both modes together give one combined message; otherwise at most one single-direction
         // message is logged, and none when neither mode is dynamic.
         if (dynamic_read_deskew && dynamic_write_deskew)
         {
             String message =  "Calibrated dynamic read and write deskew enabled for DDR3 SDRAM above 400 MHz.";
             Utils.info(logger, module, message);

         }
         else if (dynamic_read_deskew)
         {
            String message = "Calibrated dynamic read deskew enabled for DDR3 SDRAM above 400 MHz.";
            Utils.info(logger, module, message);
         }
         else if (dynamic_write_deskew)
         {
            String message = "Calibrated dynamic write deskew enabled for DDR3 SDRAM above 400 MHz.";
            Utils.info(logger, module, message);
         }
      }
      return result;
   }

	/**
	 * Looks up a minimum cycle count by parameter name and multiplies it by the clock period in
	 * the requested unit: 'n' uses nanoseconds as given, 'p' multiplies by 1000 and 'u' divides by
	 * 1000. An unlisted name keeps 0 cycles and an unlisted unit skips the switch, so both return
	 * 0.0.
	 */
	private double getLowestPeriod(String name, double clock_ns, char unit) {
		double lowlimit_in_numberofcycles=0.0;

		if (name.equals("mem_if_tmrd_ns")) lowlimit_in_numberofcycles = 1;
		if (name.equals("mem_if_trcd_ns")) lowlimit_in_numberofcycles = 2;
		if (name.equals("mem_if_tras_ns")) lowlimit_in_numberofcycles = 4;
		if (name.equals("mem_if_trp_ns")) lowlimit_in_numberofcycles = 2;
		if (name.equals("mem_if_trefi_us")) lowlimit_in_numberofcycles = 1;
		if (name.equals("mem_if_trfc_ns")) lowlimit_in_numberofcycles = 7;
		if (name.equals("mem_if_twr_ns")) lowlimit_in_numberofcycles = 2;

		double lowlimit_in_period=0;

		switch (unit)
		{
			case 'n':
				lowlimit_in_period = (lowlimit_in_numberofcycles *  clock_ns);
				break;
			case 'p':
				lowlimit_in_period = (lowlimit_in_numberofcycles *  (clock_ns * 1000));
				break;
			case 'u':
				lowlimit_in_period = (lowlimit_in_numberofcycles *  (clock_ns / 1000));
				break;
		}

		return lowlimit_in_period;
	 }


	/**
	 * Same scheme as getLowestPeriod, with maximum cycle counts. For example, tRFC's 127 cycles at
	 * a 5 ns period give 635.0 with 'n' or 0.635 with 'u'. An unknown name or unit returns 0.0.
	 */
	public double getHighestPeriod (String name, double clock_ns, char unit) {
			double highlimit_in_numberofcycles=0.0;

			if (name.equals("mem_if_tmrd_ns"))
			  highlimit_in_numberofcycles = 3;
			if (name.equals("mem_if_trcd_ns"))
			  highlimit_in_numberofcycles = 5;
			if (name.equals("mem_if_tras_ns"))
			  highlimit_in_numberofcycles = 15;
			if (name.equals("mem_if_trp_ns"))
			  highlimit_in_numberofcycles = 5;
			if (name.equals("mem_if_trefi_us"))
			  highlimit_in_numberofcycles = 65534;
			if (name.equals("mem_if_trfc_ns"))
			  highlimit_in_numberofcycles = 127;
			if (name.equals("mem_if_twr_ns"))
			  highlimit_in_numberofcycles = 5;

		    double highlimit_in_period=0;

		    switch (unit)
		    {
				case 'n':
					highlimit_in_period = (highlimit_in_numberofcycles *  clock_ns);
					break;
				case 'p':
					highlimit_in_period = (highlimit_in_numberofcycles *  (clock_ns * 1000));
					break;
				case 'u':
					highlimit_in_period = (highlimit_in_numberofcycles *  (clock_ns / 1000));
					break;
		    }

			return highlimit_in_period;
		 }


	/**
	 * Wraps the text in an Error-level message with the generic Other id and passes it to the
	 * logger; the return value is always false.
	 */
	public boolean submitErrorMessage(String message, IMessageLogger logger)
	{
		Message msg = Message.create(EMessageID.Other);
		msg.setLevel(EMessageLevel.Error);
		msg.setProblemDescription(message);
		logger.receiveMessage(msg);

			return false;
	}

	/**
	 * Truncates toward negative infinity at the given number of decimals by scaling up, flooring
	 * and scaling back. For example, rounding(15.07, 1) goes 150.7, then 150, then 15.0. With zero
	 * places it is plain Math.floor, so a limit is never rounded up.
	 */
	public double rounding (double value, int n_decimal_places) {

		for(int i=0;i<n_decimal_places;i++)
		  value*=10;
		value=Math.floor(value);
		for(int i=0;i<n_decimal_places;i++)
		  value/=10;

		return(value);

	}
}
