/*
 * Reads Verilog source line by line and turns each line that matches SmartPort's declaration
 * pattern into a SmartPort bound to the given module. The defines-aware constructors first
 * substitute the macros extracted from a defines source into the whole input, then parse the
 * substituted text from memory. The parsed list is stored in a cache, and the reader is read only
 * when the cache yields nothing.
 */
package com.torrazo.ports.common;

import altera.util.CacheLine;
import altera.util.VerilogSwissArmyKnife;

import com.torrazo.entityinterfaces.IModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VerilogPortExtractor
{
    public VerilogPortExtractor(Reader inputFile, IModule module) throws IOException
    {
        this.module = module;
        this.reader = inputFile;
    }

    /**
     * Substitution happens eagerly here, so both readers are consumed during construction.
     */
    public VerilogPortExtractor(Reader inputFile, Reader definesFile, IModule module) throws IOException
    {
        this.module = module;
        Map<String,String> defines = VerilogSwissArmyKnife.extractDefines (definesFile);
        StringWriter sw = new StringWriter ();
        VerilogSwissArmyKnife.substitute (defines, inputFile, sw);
        this.reader = new StringReader (sw.toString ());
    }

    public VerilogPortExtractor(InputStream inputFile, IModule module) throws IOException
    {
        this(new InputStreamReader(inputFile), module);
    }

    public VerilogPortExtractor(InputStream inputFile, InputStream definesFile, IModule module) throws IOException
    {
        this(new InputStreamReader(inputFile), new InputStreamReader(definesFile), module);
    }

    /**
     * Once a list is cached, it is returned as is, whatever overrideDirections is passed later.
     * The first parse reads the reader to its end. Each line must match as a whole, so a
     * declaration whose semicolon is on a later line is skipped.
     */
    public List<SmartPort> getSmartPorts(Map<String, IDirectionProvider> overrideDirections) throws IOException
    {
        List<SmartPort> cachedSmartPorts = smartPortCache.get();
        if (cachedSmartPorts == null)
        {
            BufferedReader br = new BufferedReader(reader);
            List<SmartPort> sp = new ArrayList<SmartPort>();
            String line;
            while ((line = br.readLine()) != null)
            {
                if (line.matches(SmartPort.verilogPortDeclarationLine.pattern()))
                {
                    if (overrideDirections == null)
                    {
                        sp.add(new SmartPort(line, module));
                    }
                    else
                    {
                        sp.add(new SmartPort(line, module, overrideDirections));
                    }
                }
            }
            smartPortCache.set(sp);
            return sp;
        }
        else
        {
            return cachedSmartPorts;
        }
    }

    public List<SmartPort> getSmartPorts() throws IOException
    {
        return getSmartPorts(null);
    }

    private IModule module;
    private Reader reader;
    private CacheLine<List<SmartPort>> smartPortCache = new CacheLine<List<SmartPort>>();
}
