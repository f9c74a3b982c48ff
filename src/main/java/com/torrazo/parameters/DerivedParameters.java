/*
 * Computes the derived settings of a memory interface for DDR, DDR2, DDR3 and QDR2 memory types
 * from the module's user parameters. These cover clock periods, timings converted to clock cycles,
 * bus widths, per-device-family tuning values and the packed mode-register words. The constructor
 * only registers one DerivedParameter per name in a map. Each entry that overrides getValue
 * computes its result when it is read, and pulls its inputs through getModule(), including other
 * derived names such as dwidth_ratio or local_if_clk_ps. The name-based accessors look entries up
 * in that map and reject unknown names with IllegalArgumentException. calcPLLSetup asks a
 * PllManager for a real PLL configuration, whose output period and phase-step count feed
 * mem_if_tinit_ck, pll_steps_per_cycle and validate; validate reports unusable combinations to a
 * message logger.
 */
package com.torrazo.parameters;

import altera.gen.GenUtils;
import altera.pll.PllManager;
import altera.pll.PllSetup;
import altera.pll.PllSynthesisError;
import altera.util.DllConfig;
import altera.util.DllConfigSelector;
import altera.util.EMemoryType;
import altera.util.LookupException;
import altera.util.QuartusExecutables;
import altera.util.UnsupportedDeviceFamily;
import altera.util.UnsupportedMemoryType;
import altera.util.Utils;
import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each entry is either an anonymous DerivedParameter subclass with its own getValue or an entry
 * registered with a value argument and no override. Callers reach entries by name through the
 * ParameterGroup accessors below, and validate cross-checks a few results once they can be
 * computed.
 */
public class DerivedParameters extends ParameterGroup
{
   /**
    * Maps each parameter name to its entry; addParameter fills it, and the constructor calls
    * addParameter for every entry. A HashMap keeps no insertion order, so nothing can rely on the
    * order in which entries were registered.
    */
   protected Map<String, DerivedParameter> parameters = new HashMap<String, DerivedParameter>();

   /**
    * Keys the entry by its own name and links it back to this group. Registering a second entry
    * under an existing name silently replaces the first one in the map, so names must stay unique
    * across the constructor.
    */
   public void addParameter(DerivedParameter param)
   {
      parameters.put(param.getName(), param);

      param.setParent(this);
   }

   /**
    * One PllManager is built from the default Quartus executables when the group is created;
    * calcPLLSetup is its only user in this class.
    */
   private PllManager pllManager = new PllManager(QuartusExecutables.getDefaultQuartusExecutables());
   /**
    * Shared DLL configuration lookup used by dqs_phase_shift, dll_delay_buffer_mode and
    * dqs_out_mode; dll_delay_chain_length builds its own DllConfigSelector instead of using this
    * field.
    */
   private DllConfigSelector dllConfigSelector = new DllConfigSelector();

   /**
    * Only this group's map is searched, with no fallback to user parameters; a missing name throws
    * IllegalArgumentException with the name in its message.
    */
   public Parameter getParameter(String parameterName)
   {
      Parameter param = parameters.get(parameterName);

      if (param == null)
         throw new IllegalArgumentException("Parameter " + parameterName + " was not found in derived parameters");

      return param;
   }
   
   /**
    * Clamps value into the range from min to max. For example, within(17, 4, 15) gives 15 and
    * within(2, 4, 15) gives 4. With min equal to max, as mem_if_twr_ck passes (0 and 0) for
    * unknown memory types, that single value comes back for any input.
    */
   private int within(int value, int min, int max)
   {
      if (value < min) return min;
      if (value > max) return max;
      return value;
   }
   
   /**
    * The computed value is cast to T without a check, so a caller asking for the wrong type only
    * sees a ClassCastException where it uses the result. An unknown name throws
    * IllegalArgumentException with no message.
    */
   @Override
   public <T> T getValue(String parameterName,
         Class<T> type)
   {
      DerivedParameter p = parameters.get(parameterName);
      if (p == null) throw new IllegalArgumentException();
      
      // the type argument is not used
      return (T) p.getValue();
   }
   
   /**
    * The text comes from the computed value's own toString, so Boolean entries yield "true" or
    * "false" and Integer entries their decimal digits.
    */
   @Override
   public String getValueString(String parameterName)
   {
      DerivedParameter p = parameters.get(parameterName);
      if (p == null) throw new IllegalArgumentException();
      
      return p.getValue().toString();
   }
   
   @Override
   public void setValue(String parameterName,
         Object value)
   {
      DerivedParameter p = parameters.get(parameterName);
      if (p == null) throw new IllegalArgumentException();
   }
   
   @Override
   public void setValueString(String parameterName,
         String value)
   {  
      DerivedParameter p = parameters.get(parameterName);
      if (p == null) throw new IllegalArgumentException();
   }

   /**
    * Derived entries expose no descriptors; each call hands back a new, empty list.
    */
   @Override
   public Collection<IParameterDescriptor> getParameterDescriptors()
   {
      return new ArrayList<IParameterDescriptor>();
   }
   
   /**
    * No value is computed during construction; each overriding getValue runs when its entry is
    * read. Because of that, an entry may read a derived name registered further down, such as
    * dwidth_ratio, without breaking anything.
    */
   public DerivedParameters(IModule module)
   {
      super(module);

      // The address width is the largest of a floor that depends on memory type (13 for DDR2 and
      // DDR3, 12 otherwise), the row width and the column width. Example: DDR2 with 14 row and 10
      // column bits gives max(13, 14, 10) = 14, while DDR with 12 row and 9 column bits stays at
      // 12.
      addParameter(new DerivedParameter<Integer>("mem_if_addr_width", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            int mem_if_rowaddr_width = getModule().getValue("mem_if_rowaddr_width", Integer.class);
            int mem_if_coladdr_width = getModule().getValue("mem_if_coladdr_width", Integer.class);
            
            int default_width = 12;
            
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            switch (memtype)
            {
            case DDR2:
            case DDR3:
               default_width = 13;
               break;
            default:
               default_width = 12;
               break;
            }
            
            int result = default_width;
            if( mem_if_rowaddr_width > result )
            {
               result = mem_if_rowaddr_width;
            }
            if( mem_if_coladdr_width > result )
            {
               result = mem_if_coladdr_width;
            }
            
            return result;
         }
      });

      // Integer division: 72 data bits in groups of 8 DQ per DQS gives 9. A width that is not a
      // multiple of the group size drops the remainder, and a group size of zero throws
      // ArithmeticException.
      addParameter(new DerivedParameter<Integer>("mem_if_dqs_width", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return getModule().getValue("mem_if_dwidth", Integer.class)
                  / getModule().getValue("mem_if_dq_per_dqs", Integer.class);
         }
      });

      // Memory clock period in picoseconds, rounded to the nearest value: 1e6 / 333.33 MHz is
      // 3000.03, giving 3000 ps.
      addParameter(new DerivedParameter<Integer>("mem_if_clk_ps", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return (int) (Math.round(1e6 / getModule().getValue("mem_if_clk_mhz", Double.class)));
         }
      });
      
      // Display text built from the rounded mem_if_clk_ps entry, for example "3000 ps".
      addParameter(new DerivedParameter<String>("mem_if_clk_ps_str", String.class)
      {
         @Override
         public String getValue()
         {
            return getModule().getValue("mem_if_clk_ps", Integer.class).toString() + " ps";
         }
      });
      
      // Unlike the other periods, this cast truncates instead of rounding. For example, 1e6 / 150
      // MHz is 6666.67 and gives 6666, not 6667.
      addParameter(new DerivedParameter<Integer>("pll_ref_clk_ps", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return (int) (1e6 / getModule().getValue("pll_ref_clk_mhz", Double.class));
         }
      });

      // Controller-side clock period in ps, rounded. local_if_clk_mhz is derived from the memory
      // clock and rate, so at half rate this is about twice mem_if_clk_ps. The ns-to-cycle
      // conversions below divide by it.
      addParameter(new DerivedParameter<Integer>("local_if_clk_ps", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return (int) (Math.round(1e6 / getModule().getValue("local_if_clk_mhz", Double.class)));
         }
      });



      
      // Initialisation wait counted in controller clock cycles. It prefers the period the PLL can
      // actually produce, and falls back to the nominal rounded period when no PLL setup is found.
      // Example: tinit of 200 us with a 3333 ps memory period at half rate uses 6666 ps, and 200 *
      // 1e6 / 6666 = 30003.0003 rounds up to 30004 cycles.
      addParameter(new DerivedParameter<Integer>("mem_if_tinit_ck", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            
            // Each read of this entry starts its own PLL lookup; a null setup means no PLL could
            // be synthesised for the frequencies.
            PllSetup s = calcPLLSetup();
            
            int mem_if_clk_ps = 0;
            if (s != null)
            {
               mem_if_clk_ps = s.outputPeriod;
            }
            else
            {
               mem_if_clk_ps = getModule().getValue("mem_if_clk_ps", Integer.class);
            }
            
            int local_if_clk_ps = mem_if_clk_ps;
            
            String drate = getModule().getValueString("local_if_drate");
            // At half rate the controller clock runs at half the memory clock, so its period
            // doubles; any other rate text keeps the memory period.
            if (drate.equalsIgnoreCase("HALF"))
            {
               local_if_clk_ps *= 2;
            }
            
            // tinit in microseconds times 1e6 gives picoseconds, the same unit as the period, so
            // the quotient is a cycle count that is rounded up.
            return (int) Math.ceil(getModule().getValue("mem_if_tinit_us", Double.class) * 1e6
                  / (local_if_clk_ps));
         }
      });

      // Converts ns to cycles as ns * MHz / 1000 using the controller clock, rounds up, then
      // clamps to 1..3. Example: 15 ns at 150 MHz is 2.25, giving 3 cycles.
      addParameter(new DerivedParameter<Integer>("mem_if_tmrd_ck", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return within((int) Math.ceil(getModule().getValue("mem_if_tmrd_ns", Double.class)
                  * getModule().getValue("local_if_clk_mhz", Double.class) / 1000), 1, 3);
         }
      });

      // The same conversion written against the period, ns / ps * 1000. Example: 40 ns with a 6667
      // ps controller clock gives 5.9997, which rounds up to 6 and lies within the 4..15 clamp.
      addParameter(new DerivedParameter<Integer>("mem_if_tras_ck", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return within((int) Math.ceil(getModule().getValue("mem_if_tras_ns", Double.class)
                  / (double) getModule().getValue("local_if_clk_ps", Integer.class) * 1000.0), 4, 15);
         }
      });

      // The upper clamp depends on memory type: DDR and DDR2 allow 2..5 cycles and any other type
      // 2..15. Example: 20 ns at 3750 ps is 5.33, rounded up to 6. DDR2 caps that at 5, while DDR3
      // keeps 6.
      addParameter(new DerivedParameter<Integer>("mem_if_trcd_ck", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            switch (memtype)
            {
            case DDR2:
            case DDR:
               return within((int) Math.ceil(getModule().getValue("mem_if_trcd_ns", Double.class)
                  / (double) getModule().getValue("local_if_clk_ps", Integer.class) * 1000.0), 2, 5);

            default:
               return within((int) Math.ceil(getModule().getValue("mem_if_trcd_ns", Double.class)
                  / (double) getModule().getValue("local_if_clk_ps", Integer.class) * 1000.0), 2, 15);
            }
         }
      });

      // The refresh interval is entered in microseconds, so the factor is 1e6 rather than 1000.
      // Example: 7.8 us at 7500 ps gives 1040 cycles; the clamp keeps results within 1..65534.
      addParameter(new DerivedParameter<Integer>("mem_if_trefi_ck", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return within((int) Math.ceil(getModule().getValue("mem_if_trefi_us", Double.class)
                  / (double) getModule().getValue("local_if_clk_ps", Integer.class) * 1e6), 1, 65534);
         }
      });

      // Example: 127.5 ns at 6000 ps is 21.25, rounded up to 22 and within the 7..127 clamp.
      addParameter(new DerivedParameter<Integer>("mem_if_trfc_ck", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return within((int) Math.ceil(getModule().getValue("mem_if_trfc_ns", Double.class)
                  / (double) getModule().getValue("local_if_clk_ps", Integer.class) * 1000.0), 7, 127);
         }
      });

      // Example: 15 ns at 6667 ps is 2.25, rounded up to 3 and within the 2..5 clamp.
      addParameter(new DerivedParameter<Integer>("mem_if_trp_ck", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return within((int) Math.ceil(getModule().getValue("mem_if_trp_ns", Double.class)
                  / (double) getModule().getValue("local_if_clk_ps", Integer.class) * 1000.0), 2, 5);
         }
      });
      
      // Write recovery is counted in memory clock cycles (mem_if_clk_mhz), not in controller
      // cycles like the timings above, and its allowed range depends on memory type.
      addParameter(new DerivedParameter<Integer>("mem_if_twr_ck", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            double mem_if_twr_ns = getModule().getValue("mem_if_twr_ns", Double.class);
            double mem_if_clk_mhz = getModule().getValue("mem_if_clk_mhz", Double.class);
            
            int min = 0;
            int max = 0;

            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            switch( memtype )
            {
            case DDR: min = 2; max = 5; break;
            case DDR2: min = 2; max = 6; break;
            case DDR3: min = 5; max = 12; break;
            default: min = 0; max = 0; break;
            }
            
            // Example: 15 ns at 533.33 MHz is 7.99995, giving 8. At 600 MHz it is exactly 9, which
            // the DDR3 step below raises to 10. Types outside DDR, DDR2 and DDR3 clamp into 0..0
            // and so yield 0.
            int v = within((int) Math.ceil( mem_if_twr_ns * mem_if_clk_mhz / 1e3 ), min, max);
            // Raising 11 gives 12, so the result still lies within the DDR3 maximum of 12. The
            // mode-register 0 encoding for DDR3 lists neither 9 nor 11.
            if (memtype == EMemoryType.DDR3 && (v == 9 || v == 11))
            {
               // DDR3 has no write recovery encoding for 9 or 11 cycles
               v++;
            }
            return v;
         }
      });

      // Returns false only for QDR2 and QDR2P; every other memory type, including ones not named
      // here, gets true.
      addParameter(new DerivedParameter<Boolean>("addr_cmd_2t_en", Boolean.class, true)
      {
         @Override
         public Boolean getValue()
         {
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            switch(memtype)
            {
            case QDR2:
            case QDR2P:
               return false;
            
            default: 
               return true;
            }
         }
      });
      
      // QDR types always get "TRUE" and full rate always gets "FALSE". At half rate with DDR2, a
      // registered DIMM gets "TRUE" for CAS latency 4 or 6 and "FALSE" for 3 or 5, an unbuffered
      // part gets the reverse, and any other latency throws. At half rate, non-DDR2 types simply
      // follow reg_dimm.
      addParameter(new DerivedParameter<String>("addr_cmd_add_1t", String.class)
      {
         @Override
         public String getValue()
         {
            // mem_tcl and local_if_drate are read before the type check, so both must resolve even
            // for QDR types, which ignore them.
            Double mem_tcl = getModule().getValue("mem_tcl", Double.class);
            String drate = getModule().getValueString("local_if_drate");
            
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            switch(memtype)
            {
            case QDR2:
            case QDR2P:
               return "TRUE";
            default: 
            {
               if (drate.equalsIgnoreCase("HALF"))
               {
                  // DDR2 is recognised here by comparing the raw mem_if_memtype text with "DDR2
                  // SDRAM", ignoring case, rather than through the EMemoryType value the outer
                  // switch uses.
                  if (getModule().getValue("mem_if_memtype", String.class).equalsIgnoreCase("DDR2 SDRAM"))
                  {
                     // reg_dimm is itself derived from chip_or_dimm, so an unrecognised
                     // chip_or_dimm text throws from that entry before any latency check runs.
                     if (getModule().getValue("reg_dimm", Boolean.class))
                     {
                        if (mem_tcl.doubleValue() != 3 && mem_tcl.doubleValue() != 5)
                        {
                           if (mem_tcl.doubleValue() == 4 || mem_tcl.doubleValue() == 6)
                           {
                              return "TRUE";
                           }
                           else
                           {
                              throw new RuntimeException("Invalid cas latency: " + mem_tcl.toString());
                           }
                        }
                        else
                        {
                           return "FALSE";
                        }
                     }
                     else // not reg dimm
                     {
                        if (mem_tcl.doubleValue() != 3 && mem_tcl.doubleValue() != 5)
                        {
                           if (mem_tcl.doubleValue() == 4 || mem_tcl.doubleValue() == 6)
                           {
                              return "FALSE";
                           }
                           else
                           {
                              throw new RuntimeException("Invalid cas latency: " + mem_tcl.toString());
                           }
                        }
                        else
                        {
                           return "TRUE";
                        }
                     }
                  }
                  else
                  {
                     if (getModule().getValue("reg_dimm", Boolean.class))
                     {
                        return "TRUE";
                     }
                     else
                     {
                        return "FALSE";
                     }
                  }
               }
               else if (drate.equalsIgnoreCase("FULL"))
               {
                  return "FALSE";
               }
               else
                  throw new RuntimeException("Unknown value for local_if_drate");
            }
            }
         }
      });
      
      // "TRUE" for an address/command phase of 90 or 180 and "FALSE" for anything else, for
      // example 0 or 270. Integer.equals against an int literal autoboxes, so the check compares
      // values.
      addParameter(new DerivedParameter<String>("addr_cmd_negedge_en", String.class)
      {
         @Override
         public String getValue()
         {
            Integer acPhase = getModule().getValue("ac_phase", Integer.class);
            
            if (acPhase.equals(90) || acPhase.equals(180))
            {
               return "TRUE";
            }
            else
            {
               return "FALSE";
            }
         }
      });
      
      addParameter(new DerivedParameter<Integer>("mem_if_addr_cmd_phase", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return getModule().getValue("ac_phase", Integer.class);
         }
      });

      // These entries are registered with a value argument and no getValue override, so what they
      // report comes from DerivedParameter's own getValue.
      addParameter(new DerivedParameter<Integer>("addr_count_width", Integer.class, 4));
      addParameter(new DerivedParameter<Boolean>("bidir_pins", Boolean.class, true));
      addParameter(new DerivedParameter<Boolean>("capture_mimic_path", Boolean.class, false));

      // Returns 3 for the older families in the first group and 4 for the later ones; any family
      // outside both groups throws.
      addParameter(new DerivedParameter<Integer>("clock_index_width", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));

            switch (family)
            {
            case STRATIXII:
            case STRATIXIIGX:
            case STRATIXIIGXLITE:
            case CYCLONEIII:
            case TARPON:
            case HARDCOPYII:
               return 3;

            case STRATIXIII:
            case STRATIXIV:
            case HARDCOPYIII:
            case HARDCOPYIV:
            case ARRIAII:
               return 4;

            default:
               throw new RuntimeException("Invalid device family: " + family.toString());
            }
         }
      });

      // Sum of log2safe(chip-select count), row, bank and column widths, minus dwidth_ratio / 2.
      // The subtraction is 2 at half rate (ratio 4) and 1 at full rate (ratio 2). It is the same
      // formula as the DDR branch of local_if_awidth.
      addParameter(new DerivedParameter<Integer>("ctl_awidth", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return Utils.log2safe(getModule().getValue("mem_if_cs_width", Integer.class))
                  + getModule().getValue("mem_if_rowaddr_width", Integer.class)
                  + getModule().getValue("mem_if_bankaddr_width", Integer.class)
                  + getModule().getValue("mem_if_coladdr_width", Integer.class)
                  - (getModule().getValue("dwidth_ratio", Integer.class) / 2);
         }
      });

      // "IMPORT" when dll_external is set, otherwise "EXPORT".
      addParameter(new DerivedParameter<String>("dll_export_import", String.class)
      {
         @Override
         public String getValue()
         {
            if (getModule().getValue("dll_external", Boolean.class))
            {
               return "IMPORT";
            }
            else
            {
               return "EXPORT";
            }
         }
      });
      
      addParameter(new DerivedParameter<String>("pll_export_import", String.class)
      {
         @Override
         public String getValue()
         {
            return "NONE";
         }
      });

      // The local burst length is the memory burst length divided by dwidth_ratio. Example: BL 8
      // at half rate gives 8 / 4 = 2, and BL 4 at full rate gives 4 / 2 = 2. A DDR3 choice such as
      // "on the fly" is not a number, so it lands in the catch below.
      addParameter(new DerivedParameter<Integer>("local_if_burst_length", Integer.class, 1)
      {
         @Override
         public Integer getValue()
         {
            int mem_bl_int;
            try
            {
               String mem_bl_str = getModule().getValue("mem_bl", String.class);
               mem_bl_int = Integer.valueOf(mem_bl_str).intValue();
            } 
            catch (NumberFormatException e) // for an invalid BL value, assume it's 8
            {
               mem_bl_int = 8;
            }
            return mem_bl_int / getModule().getValue("dwidth_ratio", Integer.class);

         }
      });

      addParameter(new DerivedParameter<Integer>("local_burst_len_bits", Integer.class, 1)
      {
         @Override
         public Integer getValue()
         {
            return Utils.log2safe(getModule().getValue("local_if_burst_length", Integer.class)) + 1;
         }
      });

      addParameter(new DerivedParameter<Boolean>("ddr_mimic_path_en", Boolean.class, true));
      // For families that DllConfigSelector supports, the phase comes from the DLL configuration
      // selected by family, memory type and memory clock; every other family gets 90.0.
      addParameter(new DerivedParameter<Double>("dqs_phase_shift", Double.class)
      {
         @Override
         public Double getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));
            EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));

            if (DllConfigSelector.supportsFamily(family))
            {
               Double freq = getModule().getValue("mem_if_clk_mhz", Double.class);
               DllConfig config = dllConfigSelector.select(family, memtype, freq);
               return config.getPhase();
            }

            return (double) 90;
         }
      });
      
      // Families that DllConfigSelector handles take the mode from its configuration, and any mode
      // there other than HIGH or LOW throws LookupException. For other families, DDR3 is always
      // "HIGH", and other types switch at 167 MHz: 166.9 MHz gives "LOW" and 167.0 MHz gives
      // "HIGH".
      addParameter(new DerivedParameter<String>("dll_delay_buffer_mode", String.class)
      {
         @Override
         public String getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));
            EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));

            if (DllConfigSelector.supportsFamily(family))
            {
               Double freq = getModule().getValue("mem_if_clk_mhz", Double.class);
               DllConfig config = dllConfigSelector.select(family, memtype, freq);
               
               switch( config.getDelayBufferMode() )
               {
               case HIGH: return "HIGH";
               case LOW: return "LOW";
               default: throw new LookupException("Unsupported delay buffer mode.");
               }
            }
            
            // other families
            if( memtype.equals(EMemoryType.DDR3) )
            {
               // NOTE: HIGH for DDR3 even <167 MHz
               return "HIGH";
            }
            else
            {
               // other memory types:
               if( getModule().getValue("mem_if_clk_mhz", Double.class) < 167.0 )
               {
                  return "LOW";
               }
               
               return "HIGH";
            }
         }
      });
      
      // Supported families take the chain length from a freshly built DllConfigSelector. In the
      // Stratix II series only 167 <= f < 215 MHz gives 16; every other frequency, including those
      // below 100 or from 267 up, gives 12. Families that are neither supported nor in that series
      // also get 12.
      addParameter(new DerivedParameter<Integer>("dll_delay_chain_length", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            Double freq = getModule().getValue("mem_if_clk_mhz", Double.class);
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));
            EMemoryType memtype = EMemoryType.fromString(Utils.paramS(getModule(), "mem_if_memtype"));
            
            if (DllConfigSelector.supportsFamily(family))
            {
               DllConfig config = new DllConfigSelector().select(family, memtype, freq);
               return config.getChainLength();
            }

            if (GenUtils.isStratixIISeries(family))
            {
               if (freq >= 167 && freq < 215)
               {
                  return 16;
               }
               else if (freq >= 100 && freq < 167 || freq >= 215 && freq < 267)
               {
                  return 12;
               }
               
               return 12; // all other frequencies
            }
            
            return 12; // other families
         }
      });
      
      // Supported families append the tap number from the DLL configuration. Other families use
      // tap 3 from 167 MHz upward and tap 2 below it, so 150 MHz gives "DELAY_CHAIN2". dqs_phase
      // and dqs_phase_setting parse this text, so its final character must stay the tap digit.
      addParameter(new DerivedParameter<String>("dqs_out_mode", String.class)
      {
         @Override
         public String getValue()
         {
            Double freq = getModule().getValue("mem_if_clk_mhz", Double.class);
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));
            EMemoryType memtype = EMemoryType.fromString(Utils.paramS(getModule(), "mem_if_memtype"));
            
            if (DllConfigSelector.supportsFamily(family))
            {
               DllConfig config = dllConfigSelector.select(family, memtype, freq);
               return "DELAY_CHAIN" + config.getTap();
            }
            
            if (freq >= 100 && freq < 167)
            {
               return "DELAY_CHAIN2";
            }
            else if (freq >= 167)
            {
               return "DELAY_CHAIN3";
            }
            else
            { //anything else, keep the default
               return "DELAY_CHAIN2";
            }
         }
      });
      // Phase is (36000 / chain length) * tap, with the integer division done first. Example:
      // "DELAY_CHAIN3" with a chain length of 12 gives 3000 * 3 = 9000, and tap 2 with length 16
      // gives 2250 * 2 = 4500. Only the last character is parsed, so a non-digit there throws
      // NumberFormatException.
      addParameter(new DerivedParameter<Integer>("dqs_phase", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            String dqsOutMode = getModule().getValueString("dqs_out_mode"); //dqs_out_mode is derived
            Integer dqsOutModeInt = Integer.valueOf(dqsOutMode.substring(dqsOutMode.length() - 1, dqsOutMode.length()));
            Integer dllDelayChainLength = getModule().getValue("dll_delay_chain_length", Integer.class);
            return new Integer((36000 / dllDelayChainLength) * dqsOutModeInt);
         }
      });
      
      // Returns the tap digit alone, read in the same way from the last character of dqs_out_mode.
      addParameter(new DerivedParameter<Integer>("dqs_phase_setting", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            String dqsOutMode = getModule().getValueString("dqs_out_mode"); //dqs_out_mode is derived
            return Integer.valueOf(dqsOutMode.substring(dqsOutMode.length() - 1, dqsOutMode.length()));
         }
      });
      
      // Returns 4 at half rate and 2 at full rate. Burst length, address widths and data widths
      // divide or multiply by this ratio, so an unknown rate throws here and from each of those
      // entries.
      addParameter(new DerivedParameter<Integer>("dwidth_ratio", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            String drate = getModule().getValue("local_if_drate", String.class);
            if (drate.equalsIgnoreCase("HALF"))
            {
               return 4;
            }
            else if (drate.equalsIgnoreCase("FULL"))
            {
               return 2;
            }
            else
               throw new RuntimeException("Unknown local_if_drate value " + drate);
         }
      });

      // Bit mask of the ranks with mirrored addressing; the last character of mirror_addressing is bit 0.
      addParameter(new DerivedParameter<Integer>("rank_has_addr_swap", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            // Example: "0101" sets bits 0 and 2, giving 5. Any character other than '1' counts as
            // 0. Math.pow returns a double, and the compound += narrows the sum back to int.
            String mirror = getModule().getValue("mirror_addressing", String.class);
            int value = 0;
            for( int i = 0; i < mirror.length(); ++i )
            {
               char c = mirror.charAt(mirror.length() - 1 - i);
               if( c == '1' )
               {
                  value += Math.pow(2, i);
               }
            }
            return value;
         }
      });
                  
      addParameter(new DerivedParameter<Boolean>("generate_write_dqs", Boolean.class, true));

      // DDR types use the same sum as ctl_awidth, QDR types use the row width alone, and any other
      // type throws with the raw memory type text.
      addParameter(new DerivedParameter<Integer>("local_if_awidth", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));
            
            switch (memtype)
            {
            
            case DDR2:
            case DDR3:
            case DDR:
               return Utils.log2safe(getModule().getValue("mem_if_cs_width", Integer.class))
                     + getModule().getValue("mem_if_rowaddr_width", Integer.class)
                     + getModule().getValue("mem_if_bankaddr_width", Integer.class)
                     + getModule().getValue("mem_if_coladdr_width", Integer.class)
                     - getModule().getValue("dwidth_ratio", Integer.class) / 2;
               
            case QDR2:
            case QDR2P:
               return getModule().getValue("mem_if_rowaddr_width", Integer.class);
               
            default:
               throw new RuntimeException("Unknown memory type " + getModule().getValue("mem_if_memtype", String.class));
            }


         }
      });

      // Memory data width times dwidth_ratio, for example 32 bits at half rate gives 32 * 4 = 128.
      addParameter(new DerivedParameter<Integer>("local_if_dwidth", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return getModule().getValue("mem_if_dwidth", Integer.class) 
                  * getModule().getValue("dwidth_ratio", Integer.class);
         }

      });
      
      // with ECC enabled, only 8 of every 9 bits carry data
      addParameter(new DerivedParameter<Integer>("local_if_dwidth_after_ecc", Integer.class)
      {
         // The ECC branch multiplies before dividing, so the integer result is exact whenever the
         // product is a multiple of 9. Example: 72 bits at half rate gives 72 * 4 * 8 / 9 = 256,
         // against 288 without ECC.
         @Override
         public Integer getValue()
         {
            if (!getModule().getValue("ctl_ecc_en", Boolean.class)) // false
            {
               return getModule().getValue("mem_if_dwidth", Integer.class)
                     * getModule().getValue("dwidth_ratio", Integer.class);
            } 
            else
            {
               return getModule().getValue("mem_if_dwidth", Integer.class)
                     * getModule().getValue("dwidth_ratio", Integer.class) * 8 / 9;
            }
         }

      });

      // Controller clock in MHz: half the memory clock at HALF rate and equal to it at FULL rate.
      // Example: a 333.33 MHz memory clock at half rate gives 166.67 MHz. local_if_clk_ps,
      // mem_if_tmrd_ck, dss_tinit_rst and scan_clk_divide_by all derive from it.
      addParameter(new DerivedParameter<Double>("local_if_clk_mhz", Double.class)
      {
         @Override
         public Double getValue()
         {
            String drate = getModule().getValue("local_if_drate", String.class);
            if (drate.equalsIgnoreCase("HALF"))
            {
               return getModule().getValue("mem_if_clk_mhz", Double.class) / 2.0;
            }
            else if (drate.equalsIgnoreCase("FULL"))
            {
               return getModule().getValue("mem_if_clk_mhz", Double.class);
            }
            else
            {
               throw new RuntimeException("Unknown interface rate " + drate);
            }
         }
      });
      
      // Converts the Boolean into lower-case "true" or "false" text.
      addParameter(new DerivedParameter<String>("local_if_type_avalon_str", String.class)
      {
         @Override
         public String getValue()
         {
            if( getModule().getValue("local_if_type_avalon", Boolean.class) == true )
            {
               return "true";
            }
            else
            {
               return "false";
            }
         }
      });      

      addParameter(new DerivedParameter<Integer>("mem_if_dm_width", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            
            // mem_if_dqs_width and the other inputs are read before the type switch, so each must
            // resolve even for types that end in the exception.
            int dqsWidth  = getModule().getValue("mem_if_dqs_width", Integer.class);
            
            int dqPerDqs  = getModule().getValue("mem_if_dq_per_dqs", Integer.class);
            int dWidth    = getModule().getValue("mem_if_dwidth", Integer.class);
            
            switch (memtype)
            {
            case DDR:
            case DDR2:
            case DDR3:
               // one mask bit per 4 data bits for x4 groups, otherwise per 8 data bits
               if (dqPerDqs == 4)
               {
                  // An x4 width that is not a multiple of 4 throws here, for example 18 bits; 16
                  // bits gives 4 mask bits. Non-x4 groups divide by 8 and drop any remainder, so
                  // 72 bits give 9.
                  if (dWidth % 4 != 0)
                  {
                     throw new RuntimeException("ASSERT: dWidth != 0 (mod 4) dWidth:" + dWidth);
                  }
                  return dWidth / 4;
               }
               else
               {
                  return dWidth / 8;
               }
               
            case QDR2:
            case QDR2P:
               // The group count is scaled by a factor chosen from the group size. Example: 36
               // data bits in groups of 18 give mem_if_dqs_width 2 and so 4 mask bits. Any other
               // group size breaks out of both switches into the UnsupportedMemoryType exception
               // below, just like an unknown memory type.
               switch( dqPerDqs )
               {
               case 18: return 2 * dqsWidth;
               case 9: return 1 * dqsWidth;
               case 8: return 2 * dqsWidth;
               case 36: return 4 * dqsWidth;
               default: break;
               }
            default: break;
            }

            // throw exception because one of legal branches for memtype hasn't been reached.
            throw new UnsupportedMemoryType(memtype);
         }
      });

      // True for the Stratix II, III and IV, HardCopy II, III and IV and Arria II families, false
      // for Cyclone III and Tarpon; any other family throws UnsupportedDeviceFamily.
      addParameter(new DerivedParameter<Boolean>("mem_if_dqs_capture_en", Boolean.class)
      {
         @Override
         public Boolean getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));

            switch (family)
            {
            case STRATIXII:
            case STRATIXIIGX:
            case STRATIXIIGXLITE:
            case HARDCOPYII:
            case STRATIXIII:
            case STRATIXIV:
            case HARDCOPYIII:
            case HARDCOPYIV:
            case ARRIAII:
               return true; 

            case CYCLONEIII:
            case TARPON:
               return false;

            default:
               throw new UnsupportedDeviceFamily(family);
            }

         }
      });

      // Same division, and therefore the same value, as mem_if_dqs_width.
      addParameter(new DerivedParameter<Integer>("mem_if_postamble_en_width", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return (getModule().getValue("mem_if_dwidth", Integer.class) 
                   / getModule().getValue("mem_if_dq_per_dqs", Integer.class));
         }

      });

      addParameter(new DerivedParameter<Boolean>("mimic_debug_en", Boolean.class, false));
      addParameter(new DerivedParameter<Boolean>("mimic_path_tracking_en", Boolean.class, true));
      addParameter(new DerivedParameter<Integer>("num_debug_samples_to_store", Integer.class, 4096));
      addParameter(new DerivedParameter<Integer>("num_mimic_sample_cycles", Integer.class, 6));
      addParameter(new DerivedParameter<String>("odt_add_1t", String.class, "FALSE"));
      addParameter(new DerivedParameter<String>("pll_type", String.class, "ENHANCED"));
      addParameter(new DerivedParameter<Integer>("postamble_awidth", Integer.class, 6));
      // False for Cyclone III and Tarpon, true for every other family, including ones not listed
      // anywhere in this class.
      addParameter(new DerivedParameter<Boolean>("postamble_calibration_and_setup_en", Boolean.class, true)
      {
         @Override
         public Boolean getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));

            switch (family)
            {
            case CYCLONEIII:
            case TARPON:
               return false;
            default:
               return true;
            }

         }
      });
      addParameter(new DerivedParameter<Boolean>("postamble_halft_en", Boolean.class, false));
      // 13 for Stratix III and IV and HardCopy III and IV; 16 for every other family.
      addParameter(new DerivedParameter<Integer>("postamble_initial_lat", Integer.class, 16)
      {
         @Override
         public Integer getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));
            switch (family)
            {
            case STRATIXIII:
            case STRATIXIV:
            case HARDCOPYIII:
            case HARDCOPYIV:
               return 13;
            default:
               return 16;
            }
         }
      });
      addParameter(new DerivedParameter<Boolean>("postamble_resync_lat_ctl_en", Boolean.class, false));
      // Stratix II, Cyclone III and Tarpon use 5 at full rate and 6 otherwise. Stratix III and IV
      // and HardCopy III and IV use 4 only for half-rate DDR2. Every other case gives 6.
      addParameter(new DerivedParameter<Integer>("rdp_initial_lat", Integer.class, 6)
      {
         @Override
         public Integer getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));
            String drate = getModule().getValueString("local_if_drate");
            EMemoryType mem = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));

            switch (family)
            {
            case STRATIXII:
            case CYCLONEIII:
            case TARPON:
               if (drate.equalsIgnoreCase("FULL"))
                  return 5;
               else
                  return 6;
            case STRATIXIII:
            case STRATIXIV:
            case HARDCOPYIII:
            case HARDCOPYIV:
               if (drate.equalsIgnoreCase("HALF") && mem.equals(EMemoryType.DDR2))
                  return 4;
               else
                  return 6;
            default:
               return 6;
            }
         }
      });
      addParameter(new DerivedParameter<Boolean>("rdp_resync_lat_ctl_en", Boolean.class, false));
      addParameter(new DerivedParameter<Integer>("read_lat_width", Integer.class, 5)
      {
         // for half-rate, the value is 5
         // for full-rate, this value is 6.

         @Override
         public Integer getValue()
         {
            String drate = getModule().getValueString("local_if_drate");
            if (drate.equalsIgnoreCase("HALF"))
               return 5;
            else if (drate.equalsIgnoreCase("FULL"))
               return 6;
            else
               throw new RuntimeException("Unknown value for local_if_drate");
         }
      });
      
      // Only the three listed texts are accepted, ignoring case, and anything else throws.
      // addr_cmd_add_1t and validate both read reg_dimm, so they fail the same way.
      addParameter(new DerivedParameter<Boolean>("reg_dimm", Boolean.class)
      {
         @Override
         public Boolean getValue()
         {
            String chip_or_dimm = getModule().getValue("chip_or_dimm", String.class);
            if (chip_or_dimm.equalsIgnoreCase("Discrete Device"))
            {
               return false;
            }
            else if (chip_or_dimm.equalsIgnoreCase("Unbuffered DIMM"))
            {
               return false;
            }
            else if (chip_or_dimm.equalsIgnoreCase("Registered DIMM"))
            {
               return true;
            }
            else
            {
               throw new RuntimeException("Unrecognized chip or dimm value: " + chip_or_dimm);
            }
         }
      });
      
            
      addParameter(new DerivedParameter<Boolean>("resync_calibrate_only_one_bit_en", Boolean.class, false));
      addParameter(new DerivedParameter<Boolean>("resync_calibration_and_setup_en", Boolean.class, true));
      // Returns 0 for every listed family; unlisted families throw UnsupportedDeviceFamily, so
      // reading this entry also checks the family.
      addParameter(new DerivedParameter<Integer>("resync_pipeline_depth", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getModule(), "family"));

            switch (family)
            {
            case STRATIXII:
            case STRATIXIIGX:
            case STRATIXIIGXLITE:
            case CYCLONEIII:
            case TARPON:
            case HARDCOPYII:
            case STRATIXIII:
            case STRATIXIV:
            case HARDCOPYIII:
            case HARDCOPYIV:
            case ARRIAII:
               return 0;

            default:
               throw new UnsupportedDeviceFamily(family);
            }
         }
      });

      addParameter(new DerivedParameter<Integer>("scan_clk_divide_by", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValueString("family"));
            
            // Example for Stratix III: 200 MHz / 60 is 3.33, rounded up to a divider of 4. Example
            // for other families: 333 MHz / 100 is 3.33, log2 is 1.74, rounded up to 2, giving 4.
            // At 150 MHz the power is 2. At 50 MHz, 2^-1 truncates to 0 and the floor of 2
            // applies.
            Double localClock = getModule().getValue("local_if_clk_mhz", Double.class);
            Double temp;

            switch (family)
            {
               case STRATIXIII:
               case STRATIXIV:
               case HARDCOPYIII:
               case HARDCOPYIV:
                  // keep the scan clock below 60 MHz, so use ceiling
                  temp = localClock/60;
                  return (int)Math.ceil(temp);
                  
               default:
                  // keep the scan clock below 100 MHz, so use ceiling
                  temp = localClock/100;
                  
                  // divide by a power of 2, at least 2
                  return Math.max(2, (int) Math.pow(2, Math.ceil(Math.log(temp) / Math.log(2))));
            }
         }
      });

      addParameter(new DerivedParameter<Integer>("training_data_read_latency_index_width", Integer.class, 5));
      addParameter(new DerivedParameter<Integer>("training_data_width", Integer.class, 32));
      // True for an address/command phase of 0 or 180, false for 90, 270 or any other value. At
      // 180, addr_cmd_negedge_en is also "TRUE".
      addParameter(new DerivedParameter<Boolean>("use_mem_clk_for_addr_cmd_clk", Boolean.class, true)
      {
         @Override
         public Boolean getValue()
         {
            Integer acPhase = getModule().getValue("ac_phase", Integer.class);
            
            if (acPhase.equals(0) || acPhase.equals(180))
            {
               return true;
            }
            else
            {
               return false;
            }
         }
      });

      // Phase steps per PLL output cycle from calcPLLSetup. The value 0 stands for a failed
      // synthesis, and validate reads it that way.
      addParameter(new DerivedParameter<Integer>("pll_steps_per_cycle", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            PllSetup s = calcPLLSetup();
            if (s == null)
            {
               return 0;
            }
            else
            {
               return s.phaseStepsPerCycle;
            }
         }
      });

      addParameter(new DerivedParameter<Integer>("dqs_delay_ctl_width", Integer.class)
      {
         @Override
         public Integer getValue()
         {
             return 6;
         }
      });
      
      
      // Returns 1 when GenUtils.hasStratixIIITypeIOR holds for the family and 9 otherwise.
      addParameter(new DerivedParameter<Integer>("pll_reconfig_data_size", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
            
            if (GenUtils.hasStratixIIITypeIOR(family))
            {
               return 1;
            }
            else
            {
               return 9;
            }
         }
      });
      
      // Stratix III and IV and HardCopy III and IV always get "FALSE". Other families get "TRUE"
      // only for phases other than 0, 90 and 180, for example 270.
      addParameter(new DerivedParameter<String>("addr_cmd_add_intermediate_regs", String.class)
      {
         @Override
         public String getValue()
         {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValueString("family"));
            int acPhase = getModule().getValue("ac_phase", Integer.class);
          
            switch (family)
            {
            case STRATIXIII:
            case STRATIXIV:
            case HARDCOPYIII:
            case HARDCOPYIV:
               return "FALSE";
               
            default:
               if (acPhase == 0 || acPhase == 90 || acPhase == 180 )
                  return "FALSE";
               else
                  return "TRUE";
            }
         }
      });
            
      addParameter(new DerivedParameter<String>("addr_cmd_alterate_ac_clk_txfer", String.class)
      {
         @Override
         public String getValue()
         {
            return "FALSE";
         }
      });
      
      addParameter(new DerivedParameter<Integer>("qdrii_mem_dll_num_clk_cycles", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            return 2048; 
         }
      });
      
      // QDR types scale the mask width by dwidth_ratio, so 2 mask bits at half rate give 8. Other
      // types get one bit per 8 local data bits, so 128 bits give 16.
      addParameter(new DerivedParameter<Integer>("mem_if_be_width", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            switch( memtype )
            {
            case QDR2:
            case QDR2P:
               return (getModule().getValue("mem_if_dm_width", Integer.class)
                     * getModule().getValue("dwidth_ratio", Integer.class));
            default:
               return getModule().getValue("local_if_dwidth", Integer.class) / 8;
            }
         }
      });

      //
      // These are JEDEC DRAM specific parameters and should be set accordingly
      // in DRAM controllers, e.g. during power up init.
      //
      addParameter(new DerivedParameter<Integer>("mem_if_mr_0", Integer.class)
      {
         // Builds mode register 0 as a 17-character bit string in which index i is bit i, then
         // reverses it so parseInt reads the highest bit first. Each replace pattern is therefore
         // written least significant bit first. Example: DDR2 with BL 8, sequential bursts, CL 4,
         // write recovery 4 and fast exit sets bits 0, 1, 6, 9 and 10, giving 1 + 2 + 64 + 512 +
         // 1024 = 1603. Types other than DDR, DDR2 and DDR3 keep every bit clear and return 0.
         @Override
         public Integer getValue()
         {
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            
            String burstLength = getModule().getValueString("mem_bl");
            String burstType = getModule().getValueString("mem_btype");
            Double casLatency = getModule().getValue("mem_tcl", Double.class);
            // Comes from the derived mem_if_twr_ck, so its clamping and its DDR3 step past 9 and
            // 11 decide which write-recovery case below matches; an unlisted value throws.
            Integer writeRecovery = getModule().getValue("mem_if_twr_ck", Integer.class);
            String prechargePowerDown = getModule().getValueString("mem_dll_pch");
            
            StringBuffer value = new StringBuffer("00000000000000000");
            
            switch (memtype)
            {
            case DDR2:
               
               // burst length
               if( burstLength.equalsIgnoreCase("4") )
               {
                  // Patterns are least significant bit first: "010" sets bit 1, giving field value
                  // 2 for BL 4, and "110" sets bits 0 and 1, giving 3 for BL 8.
                  value.replace(0,3,"010");
               }
               else if( burstLength.equalsIgnoreCase("8") )
               {
                  value.replace(0,3,"110");
               }
               else
               {
                  throw new RuntimeException("unknown burst length " + burstLength );
               }
               
               // burst type
               if( burstType.equalsIgnoreCase("interleaved") )
               {
                  value.setCharAt(3, '1');
               }
               
               // cas latency
               if( Utils.closeTo(casLatency, 2) )
               {
                  value.replace(4,7,"010");
               }
               else if( Utils.closeTo(casLatency, 3) )
               {
                  value.replace(4,7,"110");
               }
               else if( Utils.closeTo(casLatency, 4) )
               {
                  value.replace(4,7,"001");
               }
               else if( Utils.closeTo(casLatency, 5) )
               {   
                  value.replace(4,7,"101");
               }
               else if( Utils.closeTo(casLatency, 6) )
               {                  
                  value.replace(4,7,"011");
               }
               else
               {
                  throw new RuntimeException("Unknown latency " + casLatency);
               }
               
               // write recovery
               switch(writeRecovery)
               {
               case 2:
                  value.replace(9, 12, "100");
                  break;
               case 3:
                  value.replace(9, 12, "010");
                  break;
               case 4:
                  value.replace(9, 12, "110");
                  break;
               case 5:
                  value.replace(9, 12, "001");
                  break;
               case 6:
                  value.replace(9, 12, "101");
                  break;
               default:
                  throw new RuntimeException("Unsupported value of MEM_IF_TWR_CK : " + writeRecovery);
               }
               
               // power down mode
               // NOTE: no else case for fast exit is intended!
               if( !prechargePowerDown.equalsIgnoreCase("fast exit") )
               {
                  value.setCharAt(12, '1');
               }
               break;
            case DDR3:
               
               // logic corresponding to values of bits 1:0 is fixed in controller :
               //1:0
               //00 : 8 (fixed)
               //01 : 4 or 8 (on the fly)
               //10 : 4 (fixed)
               //11 : Reserved
               
               // burst length
               if( burstLength.equalsIgnoreCase("4") )
               {
                  value.replace(0, 2, "01");
               }
               else if( burstLength.equalsIgnoreCase("8") )
               {
                  value.replace(0, 2, "00");
               }
               else if( burstLength.equalsIgnoreCase("on the fly") )
               {
                  value.replace(0, 2, "10");                  
               }
               else
               {
                  throw new RuntimeException("unknown burst length " + burstLength );
               }
               
               // burst type
               if( burstType.equalsIgnoreCase("interleaved") )
               {
                  value.setCharAt(3, '1');
               }
               
               // cas latency
               if( Utils.closeTo(casLatency, 5) )
               {
                  value.replace(4, 7, "100");
               }
               else if( Utils.closeTo(casLatency, 6) )
               {
                  value.replace(4, 7, "010");
               }
               else if( Utils.closeTo(casLatency, 7) )
               {   
                  value.replace(4, 7, "110");
               }
               else if( Utils.closeTo(casLatency, 8) )
               {                  
                  value.replace(4, 7, "001");
               }
               else if( Utils.closeTo(casLatency, 9) )
               {                  
                  value.replace(4, 7, "101");
               }
               else if( Utils.closeTo(casLatency, 10) )
               {                  
                  value.replace(4, 7, "011");
               }
               else
               {
                  throw new RuntimeException("Unknown latency " + casLatency);
               }

               // write recovery
               switch(writeRecovery)
               {
               case 5:
                  value.replace(9, 12, "100");
                  break;
               case 6:
                  value.replace(9, 12, "010");
                  break;
               case 7:
                  value.replace(9, 12, "110");
                  break;
               case 8:
                  value.replace(9, 12, "001");
                  break;
               case 10:
                  value.replace(9, 12, "101");
                  break;
               case 12:
                  value.replace(9, 12, "011");
                  break;
               default:
                  throw new RuntimeException("Unsupported value of MEM_IF_TWR_CK : " + writeRecovery);
               }
               
               // power down mode
               // NOTE: no else case for fast exit is intended!
               if( prechargePowerDown.equalsIgnoreCase("fast exit") )
               {
                  value.setCharAt(12, '1');
               }
               
               break;
            // DDR encodes burst lengths 2, 4 and 8 as fields 1, 2 and 3. CL 2 and CL 3 encode as 2
            // and 3, while the half-cycle latencies 1.5 and 2.5 encode as 5 and 6. No
            // write-recovery or power-down bits are set for DDR.
            case DDR:               
               if( burstLength.equalsIgnoreCase("2"))
               {
                  value.replace(0, 3, "100");
               }
               else if( burstLength.equalsIgnoreCase("4") )
               {
                  value.replace(0, 3, "010");
               }
               else if( burstLength.equalsIgnoreCase("8") )
               {
                  value.replace(0, 3, "110");
               }
               else
               {
                  throw new RuntimeException("unknown burst length " + burstLength );
               }
               
               // burst type
               if( burstType.equalsIgnoreCase("interleaved") )
               {
                  value.setCharAt(3, '1');
               }
               
               // cas latency
               if( Utils.closeTo(casLatency,2))
               {
                  value.replace(4,7,"010");
               }
               
               else if (Utils.closeTo(casLatency,3))
               {
                  value.replace(4,7,"110");
               }
               
               else if (Utils.closeTo(casLatency,1.5))
               {
                  value.replace(4,7,"101");
               }
               
               else if (Utils.closeTo(casLatency,2.5))
               {
                     value.replace(4,7,"011");
               }
               
               else
              {
                  throw new RuntimeException("Unknown latency " + casLatency);
              }
          
               break;
            default:
               break;
               
            }
            
            return Integer.parseInt(value.reverse().toString(),2);
         }
      });
      
      // Mode register 1 is built in the same least-significant-first string form. DDR and DDR2
      // share bit 0, set when mem_dll_en is "no", and the drive strength in bit 1. Only DDR2 adds
      // the ODT bits 2 and 6 and bit 10. DDR3 encodes DLL, driver impedance, additive latency and
      // RTT_nom. Any other type returns 0.
      addParameter(new DerivedParameter<Integer>("mem_if_mr_1", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
         
            String dllEnable = getModule().getValue("mem_dll_en", String.class);
            String additiveLatency = getModule().getValueString("mem_atcl");
            // All of these inputs are read before the type switch, so each must resolve even when
            // the branch taken ignores it.
            boolean dqs_n = getModule().getValue("mem_if_dqsn_en", Boolean.class);
            
            String rttNom = getModule().getValueString("mem_rtt_nom");
            String mem_drv_impedance =  getModule().getValue("mem_drv_impedance", String.class);
            String mem_odt = getModule().getValueString("mem_odt");
            String mem_drv_str = getModule().getValueString("mem_drv_str");
            StringBuffer value = new StringBuffer("00000000000000000");
            
            switch( memtype )
            {
            case DDR2:
            case DDR:
               // DLL ENABLE
               if( dllEnable.equalsIgnoreCase("no") )
               {
                  value.setCharAt(0, '1');
               }
               
               // MEM_DRV_STR: Output Drive Strength + RTT values for DDR2
               // mem_drv_str_: normal
               if( mem_drv_str.equalsIgnoreCase("normal") )
               {
                  value.setCharAt(1, '0');
               }
               // mem_drv_str_: reduced
               else if( mem_drv_str.equalsIgnoreCase("reduced") )
               {
                  value.setCharAt(1, '1');
               }
               else
               {
                  throw new RuntimeException("Unrecognized mem_drv_str_ value " + mem_drv_str);
               }
               
               // DDR2 termination uses bits 2 and 6: 75 sets bit 2 only, 150 sets bit 6 only, and
               // 50 sets both.
               if( memtype == EMemoryType.DDR2 )
               {
                  // mem_odt_: disabled
                  if( mem_odt.equalsIgnoreCase("disabled") )
                  {
                     value.setCharAt(2, '0');
                     value.setCharAt(6, '0');
                  }
                  // mem_odt_: 50
                  else if( mem_odt.equalsIgnoreCase("50") )
                  {
                     value.setCharAt(2, '1');
                     value.setCharAt(6, '1');
                  }
                  // mem_odt_: 75
                  else if( mem_odt.equalsIgnoreCase("75") )
                  {
                     value.setCharAt(2, '1');
                     value.setCharAt(6, '0');
                  }                  
                  // mem_odt_: 150
                  else if( mem_odt.equalsIgnoreCase("150") )
                  {
                     value.setCharAt(2, '0');
                     value.setCharAt(6, '1');
                  }
                  else
                  {
                     throw new RuntimeException("Unrecognized mem_odt_ value " + mem_odt);
                  }

                  // DQS#
                  if( !dqs_n )
                  {
                     value.setCharAt(10, '1');
                  }
               }
               
               break;
               //DDR3
            case DDR3:

               //Dll_Enable
               if(dllEnable.equalsIgnoreCase("no"))
               {
                  value.setCharAt(0,'1');
               }
               
               // output driver impedance: RZQ/6 leaves bit 1 at 0
               if(mem_drv_impedance.equals("RZQ/6 (Reserved)"))
               {
              
               } 
               else if (mem_drv_impedance.equals("RZQ/7"))//set bit-1
               {
                  value.setCharAt(1,'1');
               }
               else
               {
                  throw new RuntimeException("Unexpected value of mem_drv_impedance : \""+mem_drv_impedance+"\"");
              }
                
               
               //Additive latency
               if( additiveLatency.equalsIgnoreCase("disabled"))
               {
                  value.replace(3, 5, "00");
               }
               //CL-1
               else if( additiveLatency.equalsIgnoreCase("CL - 1"))
               {
                  value.replace(3, 5, "10");
               }
               //CL-2
               else if( additiveLatency.equalsIgnoreCase("CL - 2"))
               {
                  value.replace(3, 5, "01");
               }

               else
               {
                  throw new RuntimeException("Unsupported value of mem_atcl : " + additiveLatency );
              }

               
               /*
               
               000  ODT Disabled
               001  RZQ/4
               010  RZQ/2
               011  RZQ/6
               100  RZQ/12
               101  RZQ/8
               110  Reserved
               111  Reserved
               */
               
              if( rttNom.equalsIgnoreCase("ODT Disabled"))
                {

                  value.setCharAt(2, '0');
                  value.setCharAt(6, '0');
                  value.setCharAt(9, '0');
              }
              else if(rttNom.equalsIgnoreCase("RZQ/4"))
              {
                  value.setCharAt(2, '1');
                  value.setCharAt(6, '0');
                  value.setCharAt(9, '0');   
              }
              else if(rttNom.equalsIgnoreCase("RZQ/2"))
              {
                   value.setCharAt(2, '0');
                  value.setCharAt(6, '1');
                  value.setCharAt(9, '0');   
              }
              else if(rttNom.equalsIgnoreCase("RZQ/6"))
              {
                  value.setCharAt(2, '1');
                  value.setCharAt(6, '1');
                  value.setCharAt(9, '0');   
              }
              else if(rttNom.equalsIgnoreCase("RZQ/12"))
              {
                  value.setCharAt(2, '0');
                  value.setCharAt(6, '0');
                  value.setCharAt(9, '1');
              }
              else if(rttNom.equalsIgnoreCase("RZQ/8"))
              {
                  value.setCharAt(2, '1');
                  value.setCharAt(6, '0');
                  value.setCharAt(9, '1');
              }
              else
              {
                  throw new RuntimeException("Unsupported value of rtt_nom " + rttNom);
              }
            break;
               
            }
            
            return Integer.parseInt(value.reverse().toString(), 2);
         }
      });
      
      // Returns 0 for every type except DDR3. DDR3 packs CAS write latency into bits 3..5 as the
      // latency minus 5, partial-array self-refresh into bits 0..2, bit 7 for an "extended"
      // temperature range, ASR into bit 6 and RTT_WR into bits 9..10. Example: CWL 6, full array,
      // normal temperature, manual SRT and dynamic ODT off set only bit 3, giving 8.
      addParameter(new DerivedParameter<Integer>("mem_if_mr_2", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            StringBuffer value = new StringBuffer("00000000000000000");
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            
            if(memtype != EMemoryType.DDR3)
            {
               return Integer.parseInt(value.reverse().toString(), 2);
            }
            // CAS Write Latency Logic for MR[5:3]
            
            /*
               A5       A4      A3     CAS Write Latency (CWL)
               0        0       0      5
               0        0       1      6
               0        1       0      7
               0        1       1      8
            */

            Double casWriteLatency = getModule().getValue("mem_wtcl", Double.class);
            if( Utils.closeTo(casWriteLatency, 5) )
            {
               value.replace(3, 6, "000");
            }
            else if( Utils.closeTo(casWriteLatency, 6) )
            {
               value.replace(3, 6, "100");
            }
            else if( Utils.closeTo(casWriteLatency, 7) )
            {   
               value.replace(3, 6, "010");
            }
            else if( Utils.closeTo(casWriteLatency, 8) )
            {                  
               value.replace(3, 6, "110");
            }
            else
            {
               throw new RuntimeException("Unsupported value of mem_wtcl : " + casWriteLatency);
            }
            
            // Partial Array Self-Refresh, MR2[2:0]
            String partialArraySelfRefresh = getModule().getValueString("mem_pasr");
            // Texts must match apart from case, including braces and spacing. The two "Half array"
            // options differ in their bank lists, not only their case, so each maps to its own
            // pattern.
            if(partialArraySelfRefresh.equalsIgnoreCase("Full Array"))
            {
               value.replace(0,3,"000");
            }
            else if(partialArraySelfRefresh.equalsIgnoreCase("Half array {BA[2:0]=000,001,010,011}"))
            {
               value.replace(0,3,"100");
            }
            else if(partialArraySelfRefresh.equalsIgnoreCase("Quarter Array {BA[2:0]=000,001}"))
            {
               value.replace(0,3,"010");
            }
            else if(partialArraySelfRefresh.equalsIgnoreCase("Eighth array {BA[2:0]=000}"))
            {
               value.replace(0,3,"110");
            }
            else if(partialArraySelfRefresh.equalsIgnoreCase("Three Quarters Array {BA[2:0]=010,011,100,101,110,111}"))
            {
               value.replace(0,3,"001");
            }
            else if(partialArraySelfRefresh.equalsIgnoreCase("Half Array {BA[2:0]=100,101,110,111}"))
            {
               value.replace(0,3,"101");
            }
            else if(partialArraySelfRefresh.equalsIgnoreCase("Quarter Array{BA[2:0]=110,111}"))
            {
               value.replace(0,3,"011");
            }
            else if(partialArraySelfRefresh.equalsIgnoreCase("Eighth Array{BA[2:0]=111}"))
            {
               value.replace(0,3,"111");
            }
            else
            {
               throw new RuntimeException("Unsupported value of mem_pasr : "+partialArraySelfRefresh);
            }

            
            // Self-refresh temperature range, MR2[7]
            String selfRefreshTemperatureRange = getModule().getValueString("mem_srtr");
            // Any text other than "extended" leaves bit 7 clear without an error.
            if(selfRefreshTemperatureRange.equalsIgnoreCase("extended"))
            {
               value.setCharAt(7,'1');
            }
            //Auto Self Refresh (ASR), MR2[6]
           
            String memAsrm = getModule().getValueString("mem_asrm");
            if(memAsrm.equalsIgnoreCase("Manual SR Reference (SRT)"))
            {
               value.setCharAt(6,'0');
            }
            else if(memAsrm.equalsIgnoreCase("ASR enable (Optional)"))
            {
               value.setCharAt(6,'1');
            }
            else
            {
               throw new RuntimeException("Unsupported value of mem_asrm : "+ memAsrm);
               
            }
            
            //On Die Termination
            /*
               A10  A9       Dynamic ODT
               
               0   0          Dynamic ODT off (Write does not affect
               RTT value)
               
               0   1           RZQ/4
               
               1   0           RZQ/2
            */  
            String rttWr = getModule().getValueString("mem_rtt_wr");
            // "RZQ/4" written "10" sets bit 9 for field 1, and "RZQ/2" written "01" sets bit 10
            // for field 2.
            if(rttWr.equalsIgnoreCase("Dynamic ODT off"))
            {
               value.replace(9,11,"00");
            }
            else if(rttWr.equalsIgnoreCase("RZQ/4"))
            {
               value.replace(9,11,"10");
            }
            else if(rttWr.equalsIgnoreCase("RZQ/2"))
            {
               value.replace(9,11,"01");
            }
            else
            {
               throw new RuntimeException("Unsupported value of mem_rtt_wr : "+ rttWr);
            }
            return Integer.parseInt(value.reverse().toString(), 2);
         }
      });
      
      // Returns 0 for every type except DDR3. DDR3 packs the MPR location into bits 0..1 and the
      // MPR operation into bit 2. An unmatched location throws, while an unmatched operation
      // leaves bit 2 clear. Example: "ODTS readout" with "Dataflow from MPR" sets bits 0, 1 and 2,
      // giving 7.
      addParameter(new DerivedParameter<Integer>("mem_if_mr_3", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            StringBuffer value = new StringBuffer("00000000000000000");
            EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
            
            if(memtype != EMemoryType.DDR3)
            {
               return Integer.parseInt(value.reverse().toString(), 2);
            }
          // Multi-purpose register
            /*
               A2 Operation
               0  Normal DRAM Operations
               1  Dataflow from MPR */
            
            /*
               A1 A0 Location
               0  0  predefined pattern
               1  1  ODTS readout
            */
            
            String mprLocation = getModule().getValueString("mem_mpr_loc");
            if(mprLocation.equalsIgnoreCase("predefined pattern"))
            {
               value.replace(0,2,"00");
            }
            else if(mprLocation.equalsIgnoreCase("ODTS readout"))
            {
               value.replace(0,2,"11");
            }
            else
            {
               throw new RuntimeException("Unsupported value of mem_mpr_loc : "+mprLocation);
            }
            
            String mprOperation = getModule().getValueString("mem_mpr_oper");
            if(mprOperation.equalsIgnoreCase("Normal DRAM Operations"))
            {
                value.setCharAt(2,'0');
            }
            else if(mprOperation.equalsIgnoreCase("Dataflow from MPR"))
            {
                value.setCharAt(2,'1');
            }
            return Integer.parseInt(value.reverse().toString(), 2);
         }
      });

        // True only for DDR3 on a family other than Arria II when chip_or_dimm contains "DIMM".
        // indexOf is case-sensitive, and both DIMM options contain that exact text. Discrete DDR3
        // devices and every non-DDR3 type give false.
        addParameter(new DerivedParameter<Boolean>("levelling", Boolean.class)
      {
         @Override
         public Boolean getValue()
         {
            
                        String chip_or_dimm = getModule().getValue("chip_or_dimm", String.class);
            String familyString = getModule().getValue("family", String.class);
                 IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(familyString);
                        EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
                        if(!memtype.equals(EMemoryType.DDR3))
                        {
                             return false;
                        }
            return (chip_or_dimm.indexOf("DIMM")!=-1 && family!=IDeviceFamily.EDeviceFamily.ARRIAII)? true:false;
         }
      });
    
      // True for Stratix III and IV and HardCopy III and IV. Arria II and every unlisted family
      // fall through to false instead of throwing, unlike most family switches in this class.
      addParameter (new DerivedParameter<Boolean> ("invert_postamble_clk", Boolean.class)
      {
         @Override
         public Boolean getValue ()
         {
           boolean val = false;
           
           IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything (Utils.paramS (getModule (), "family"));
           
           switch (family)
           {
           case STRATIXIII:
           case STRATIXIV:
           case HARDCOPYIII:
           case HARDCOPYIV:
             val = true;
             break;
           case ARRIAII:
             val = false;
             break;
           }
           
           return val;
         }
      });
      // Maps each family to a group number: Stratix II-class parts to 1, Cyclone III and Tarpon to
      // 2, Stratix III and HardCopy III to 3, Arria II to 4, and Stratix IV and HardCopy IV to 5.
      // Unlisted families throw.
      addParameter (new DerivedParameter<Integer> ("familygroup_id", Integer.class)
      {
         @Override
         public Integer getValue ()
         {
           int fid = 0;
           
           IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything (Utils.paramS (getModule (), "family"));
      
           switch (family)
           {
           case STRATIXII:
           case STRATIXIIGX:
           case STRATIXIIGXLITE:
           case HARDCOPYII:
             fid = 1;
             break;
           case CYCLONEIII:
           case TARPON:
             fid = 2;
             break;
           case STRATIXIII:
           case HARDCOPYIII:
             fid = 3;
             break;
           case STRATIXIV:
           case HARDCOPYIV:
             fid = 5;
             break;
           case ARRIAII:
             fid = 4;
             break;
    
           default:
             throw new RuntimeException ("Invalid device family: " + family.toString());
           }
           return fid;
         }
      });
      
            
      // Raw-type entries registered with a value argument and no override, so their values come
      // from DerivedParameter's own getValue.
      addParameter(new DerivedParameter("dss_reduce_sim_time", Integer.class, 1));
      addParameter(new DerivedParameter("dss_capabilities", Integer.class, 0));
      
      // Mirrors mem_if_tinit_ck, including its use of the PLL-derived period.
      addParameter(new DerivedParameter<Integer>("dss_tinit_tck", Integer.class)
            {
               @Override
               public Integer getValue()
               {
                  return getModule().getValue("mem_if_tinit_ck", Integer.class);
               }
            });
      
      addParameter(new DerivedParameter<Integer>("dss_tinit_rst", Integer.class)
      {
         @Override
         public Integer getValue()
         {
            double dss_tinit_rst_us = getModule().getValue("dss_tinit_rst_us", Double.class);
            double local_if_clk_mhz = getModule().getValue("local_if_clk_mhz", Double.class);
            // The microsecond and megahertz scale factors cancel, so this is effectively us * MHz.
            // Example: 0.5 us at 166.67 MHz is about 83.3, rounded up to 84 cycles.
            double dss_tinit_rst = dss_tinit_rst_us * 0.000001 * local_if_clk_mhz * 1000000;
            return (int)Math.ceil( dss_tinit_rst );
         }
      });
      
      addParameter(new DerivedParameter("dss_cal_base_addr", Integer.class, 0 ));
      addParameter(new DerivedParameter("dbg_a_width", Integer.class, 13));      
      
      // Non-DDR3 types get "none". Speed grade SG_2 gets "dynamic" above 400 MHz and "static" at
      // or below it. SG_3, SG_4 and SG_4L get "static", and any other grade gets "none".
      addParameter(new DerivedParameter<String>("write_deskew_mode", String.class)
            {
               @Override
               public String getValue()
               {
                  IDeviceFamily.ESpeedGrade e_speed_grade = Utils.speedGradeFromString (Utils.paramS(getModule(),"speed_grade"));
                  double mem_if_clk_mhz = getModule().getValue("mem_if_clk_mhz", Double.class);
                  
                  EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
                  if(!memtype.equals(EMemoryType.DDR3))
                  {
                     return "none";
                  }
  
                  switch(e_speed_grade)
                  {
                     case SG_2:
                     {
                        if (mem_if_clk_mhz>400)
                           return "dynamic";
                        else
                           return "static";
                     }
                     case SG_3:
                     {
                        return "static";
                     }
                     case SG_4L:
                     case SG_4:
                     {
                        return "static";
                     }
                     default:
                     {
                        return "none";
                     }
                  }
               }
            });
      
      // Only speed grade SG_2 above 400 MHz on DDR3 gives "dynamic"; every other combination gives
      // "none".
      addParameter(new DerivedParameter<String>("read_deskew_mode", String.class)
            {
               @Override
               public String getValue()
               {
                  IDeviceFamily.ESpeedGrade e_speed_grade = Utils.speedGradeFromString (Utils.paramS(getModule(),"speed_grade"));
                  double mem_if_clk_mhz = getModule().getValue("mem_if_clk_mhz", Double.class);
                  
                  EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
                  if(!memtype.equals(EMemoryType.DDR3))
                  {
                     return "none";
                  }
                  
                  switch(e_speed_grade)
                  {
                     case SG_2:
                     {
                        if (mem_if_clk_mhz>400)
                           return "dynamic";
                        else
                           return "none";
                     }
                     case SG_3:
                     {
                        return "none";
                     }
                     case SG_4L:
                     case SG_4:
                     {
                        return "none";
                     }
                     default:
                     {
                        return "none";
                     }
                  }
               }
            });
      // Each of the four write_deskew entries calls Utils.calcWriteDeskewConfiguration anew and
      // keeps one field, so reading all four computes the configuration four times.
      addParameter(new DerivedParameter<Integer>("write_deskew_t10", Integer.class)
            {
               @Override
               public Integer getValue()
               {
                  return Utils.calcWriteDeskewConfiguration(getModule()).T10;
               }
            });      
      addParameter(new DerivedParameter<Integer>("write_deskew_t9ni", Integer.class)
            {
               @Override
               public Integer getValue()
               {
                  return Utils.calcWriteDeskewConfiguration(getModule()).T9NI;
               }
            });      
      addParameter(new DerivedParameter<Integer>("write_deskew_t9i", Integer.class)
            {
               @Override
               public Integer getValue()
               {
                  return Utils.calcWriteDeskewConfiguration(getModule()).T9I;
               }
            });      
      addParameter(new DerivedParameter<Integer>("write_deskew_range", Integer.class)
            {
               @Override
               public Integer getValue()
               {
                  return Utils.calcWriteDeskewConfiguration(getModule()).WDSK_RANGE;
               }
            });
      
   }

   /**
    * Asks the PllManager for a PLL that turns the reference clock into the memory clock for this
    * family and speed grade, and returns null when synthesis fails. Periods are in ps and are not
    * rounded: a 100 MHz reference gives 10000 ps, and a 300 MHz memory clock gives 3333.33 ps.
    * mem_if_tinit_ck, pll_steps_per_cycle and validate each start their own lookup.
    */
   private PllSetup calcPLLSetup()
   {
      IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(getIModule(), "family"));
      // Only the first character of speed_grade is used, parsed as a digit, so "4L" gives 4; a
      // leading non-digit throws NumberFormatException.
      int speedGrade = Integer.valueOf(String.valueOf(Utils.paramS(getIModule(), "speed_grade").charAt(0)));
      double inputperiod = 1e6 / Utils.paramD(getIModule(), "pll_ref_clk_mhz");
      double outputperiod = 1e6 / Utils.paramD(getIModule(), "mem_if_clk_mhz");

      PllManager.PllType type = GenUtils.getPLLTypeFromFamily(family);

      // adjust speedgrade to the range expected by the pll megafunction
      if (WorkArounds.speedGradeParameterRangeWrongForC3()
            && speedGrade < 6
            && (family == IDeviceFamily.EDeviceFamily.CYCLONEIII
               || family == IDeviceFamily.EDeviceFamily.TARPON))
      {
         speedGrade += 3;
      }

      try
      {
         long time = -System.currentTimeMillis();
         PllSetup s = pllManager.getSetup(family, speedGrade, type, inputperiod, outputperiod);
         time += System.currentTimeMillis();
         return s;
      } 
      catch (PllSynthesisError e)
      {
         return null;
      }
   }

   /**
    * Runs the reg_dimm/ODT check and the PLL checks independently, logs an error for each failure,
    * and returns false if any failed. When the PLL is usable it logs the frequency actually
    * achieved instead.
    */
   @Override
   public boolean validate(IMessageLogger logger)
   {
      // reg_dimm is derived from chip_or_dimm, so an unrecognised chip_or_dimm throws out of
      // validate here before any message is logged.
      boolean reg_dimm = module.getValue("reg_dimm", Boolean.class);
      String mem_odt = module.getValueString("mem_odt");
      boolean ok = true;
      if (reg_dimm && !mem_odt.equalsIgnoreCase("Disabled"))
      {
         Utils.error(logger, module, "Cannot turn on reg_dimm and mem_odt at the same time");
         ok = false;
      }

      // A value of 0 means calcPLLSetup returned null, so the steps-per-cycle minimum is only
      // compared for a real setup.
      int pll_steps_per_cycle = module.getValue("pll_steps_per_cycle", Integer.class);
      if (pll_steps_per_cycle == 0)
      {
         Utils
            .error(logger, module, "Cannot synthesize PLL for the given combination of input and output frequencies");
         ok = false;
      }
      else if (pll_steps_per_cycle < minPLLStepsPerCycle())
      {
         Utils.error(logger, module,
               "The PLL input and output frequencies chosen result in an unsuitable PLL setup." + " It will have only "
                     + pll_steps_per_cycle + " phase steps in a cycle");
         ok = false;
      }
      else
      {
         // Synthesis runs again here to get the real output period for the message; a null result
         // just skips the message.
         PllSetup s = calcPLLSetup();
         if (s != null)
         {
            // Formats with exactly one fractional digit and no grouping, using the default
            // locale's decimal separator. Example: 1e6 / 3333 ps is 300.03, shown as "300.0".
            NumberFormat n = NumberFormat.getInstance();
            n.setMinimumFractionDigits(1);
            n.setMaximumFractionDigits(1);
            n.setMaximumIntegerDigits(Integer.MAX_VALUE);
            n.setMinimumIntegerDigits(1);
            n.setGroupingUsed(false);
            double mhz = 1e6 / s.outputPeriod;
            Utils.info(logger, module, "The PLL will be generated with " + "Memory clock frequency "
                  + n.format(mhz) + " MHz" + " and " + pll_steps_per_cycle + " phase steps per cycle");
         }
      }

      return ok;
   }

   /**
    * Cyclone III and Tarpon need at least 48 phase steps per cycle, and the other listed families
    * need 16. An unknown family throws, and from validate that exception propagates to the caller.
    */
   public int minPLLStepsPerCycle()
   {
      IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(module, "family"));

      switch (family)
      {
      case STRATIXII:
      case STRATIXIIGX:
      case STRATIXIIGXLITE:
      case HARDCOPYII:
      case ARRIAII:
         return 16;
      case CYCLONEIII:
      case TARPON:
         return 48;
      case STRATIXIII:
      case STRATIXIV:
      case HARDCOPYIII:
      case HARDCOPYIV:
         return 16;
      default:
         throw new RuntimeException("unknown device family:" + family);
      }
   }

}
