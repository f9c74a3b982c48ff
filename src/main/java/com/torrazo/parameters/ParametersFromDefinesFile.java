package com.torrazo.parameters;

import altera.util.VerilogSwissArmyKnife;

import com.torrazo.entityinterfaces.IModule;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * Class that knows how to read in a definesFile and turn that into derived parameters.
 */
public class ParametersFromDefinesFile extends DerivedParameters
{

   /**
    * Create an instance that contains all the derived parameters in definesFile
    * @param module reference to the module, passed up to super constructor
    * @param definesFile reader for the defines file text
    */
   public ParametersFromDefinesFile(IModule module, Reader definesFile)
   {
      super(module);

      // get a map of the defines
      Map<String,String> defines = VerilogSwissArmyKnife.extractDefines(definesFile);

      // create parameters for them all
      for (Map.Entry<String,String> e : defines.entrySet())
      {
         try
         {
            // Values that do not parse as int are skipped silently, so only integer defines become
            // parameters.
            addParameter(new DerivedParameter<Integer>(e.getKey(), Integer.class, Integer.parseInt(e.getValue())));
         } catch (NumberFormatException n){} // ignore parameters with non-integer values

      }

   }

   /**
    * Create an instance that contains all the derived parameters in definesFile
    * @param module reference to the module, passed up to super constructor
    * @param stream stream to read type definitions from
    */
   public ParametersFromDefinesFile(IModule module, InputStream stream)
   {
      // InputStreamReader without a charset decodes with the platform default charset.
      this(module, new InputStreamReader(stream));
   }

}
