/*
 * Describes one module port by name, role, direction, VHDL type and width, built either from
 * explicit values or by parsing one Verilog port declaration line. Width is either a fixed integer
 * or a width expression that getWidth evaluates against the owning module on every call, so a
 * vector's width follows the module's values. Presence is delegated to the module's port oracle
 * when it has one, and toSOPCPort converts the port into a Port. Equality and hashing use only the
 * name.
 */
package com.torrazo.ports.common;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval.MiniEvalImpl;
import com.torrazo.etc.minieval.symboltable.ElementSymbolTable;
import com.torrazo.sopcmodel.util.Port;
import com.torrazo.sopcmodel.wire.Wire;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IPort implementation for modules that have to be created from a list of straight verilog ports.
 */
public class SmartPort implements IPort
{
    protected String name;
    protected String role;
    protected Direction direction;
    protected IModule module;
    protected VhdlType vhdlType = VhdlType.STD_LOGIC;
    /**
     * Null means the width comes from vhdlWidthExpression; when set, it takes precedence in
     * getWidth.
     */
    protected Integer width = null;
    protected IMiniEval miniEval = new MiniEvalImpl ();
    protected String vhdlWidthExpression = null;

    /**
     * Leaves width null, so getWidth evaluates the expression; the type stays STD_LOGIC.
     */
    public SmartPort(String name, String role, Direction direction, IModule module, String vhdlWidthExpression)
    {
        this.name = name;
        this.role = role;
        this.direction = direction;
        this.module = module;
        this.vhdlWidthExpression = vhdlWidthExpression;
    }

    public SmartPort(String name, String role, Direction direction, IModule module, int width)
    {
        this.name = name;
        this.role = role;
        this.direction = direction;
        this.module = module;
        this.width = width;
    }

    public SmartPort(String name, String role, Direction direction, IModule module, String vhdlWidthExpression, VhdlType vhdlType)
    {
        this.name = name;
        this.role = role;
        this.direction = direction;
        this.module = module;
        this.vhdlWidthExpression = vhdlWidthExpression;
        this.vhdlType = vhdlType;
    }

    public SmartPort(String name, String role, Direction direction, IModule module)
    {
        this.name = name;
        this.role = role;
        this.direction = direction;
        this.module = module;
        this.width = 1;
    }

    public SmartPort()
    {
    }

    /**
     * Parses a line such as "input wire [7:0] data;": group 1 gives the direction and group 3 the
     * text before the first semicolon. A bracketed range makes a vector with width expression
     * "upper - lower + 1", so [7:0] gives "7 - 0 + 1"; a bare name gives width 1. The role is
     * always Wire.EXPORT.
     */
    public SmartPort(String line, IModule module) throws IllegalArgumentException
    {
        Pattern pat = verilogPortDeclarationLine;
        Matcher mat = pat.matcher(line);
        if (!mat.matches())
        {
            throw new IllegalArgumentException("Invalid verilog port declaration line " + line);
        }
        String dir = mat.group(1);
        if (dir.equalsIgnoreCase("input"))
        {
            direction = Direction.Input;
        }
        else if (dir.equalsIgnoreCase("output"))
        {
            direction = Direction.Output;
        }
        else if (dir.equalsIgnoreCase("inout"))
        {
            direction = Direction.Bidir;
        }
        else throw new RuntimeException("Unknown port direction " + dir);
        String sizeAndName = mat.group(3);
        String sizeExpression = null;
        String name = null;
        // The range text must contain a colon: what precedes the first colon is the upper bound,
        // the rest the lower bound.
        Pattern patternWithSize = Pattern.compile("\\[(.+)\\]\\s*(\\w+)\\s*");
        mat = patternWithSize.matcher(sizeAndName);
        if (mat.matches())
        {
            vhdlType = VhdlType.STD_LOGIC_VECTOR;
            sizeExpression = mat.group(1);
            name = mat.group(2);
            String upperBound = sizeExpression.substring(0, sizeExpression.indexOf(":"));
            String lowerBound = sizeExpression.substring(sizeExpression.indexOf(":") + 1);
            // Lower-casing covers parameter names too, so [WIDTH-1:0] yields "width-1 - 0 + 1".
            vhdlWidthExpression = (upperBound + " - " + lowerBound + " + 1").toLowerCase();
        }
        else
        {
            Pattern patternWithoutSize = Pattern.compile("\\s*(\\w+)\\s*");
            mat = patternWithoutSize.matcher(sizeAndName);
            if (!mat.matches())
            {
                throw new RuntimeException("Could not determine name and size of port from " + sizeAndName);
            }
            name = mat.group(1);
            width = 1;
        }
        this.name = name;
        this.module = module;
        this.role = Wire.EXPORT;
    }

    /**
     * The line is parsed first so the override can be looked up by the parsed name; a matching
     * provider replaces the direction, computed from this port's module.
     */
    public SmartPort(String line, IModule module, Map<String, IDirectionProvider> overrideDirections)
    {
        this(line, module);
        if (overrideDirections.containsKey(getName()))
        {
            direction = overrideDirections.get(getName()).getDirection(this.module);
        }
    }

    public String getName()
    {
        return name;
    }

    public Direction getDirection()
    {
        return direction;
    }

    /**
     * A set width wins and must be positive. Otherwise the expression is evaluated against a new
     * ElementSymbolTable of the module and the result is parsed as an integer. A non-numeric
     * result and an evaluation failure are both rethrown as RuntimeException. With neither value
     * set, the width is 1.
     */
    public int getWidth()
    {
        if (width != null)
        {
            if (width <= 0)
            {
                throw new RuntimeException("Invalid width " + width + " for port " + name);
            }
            return width;
        }
        else if (vhdlWidthExpression != null)
        {
            try
            {
                return Integer.valueOf(miniEval.evaluate(vhdlWidthExpression, new ElementSymbolTable(module)));
            }
            catch (NumberFormatException e)
            {
                throw new RuntimeException("Non numeric width found for port " + name + " using expression " + vhdlWidthExpression, e);
            }
            catch (MiniEvalException e)
            {
                throw new RuntimeException("Failed to evaluate width expression " + vhdlWidthExpression + " for port " + name, e);
            }
        }

        return 1;
    }

    public String getVhdlWidthExpression()
    {
        return vhdlWidthExpression;
    }

    /**
     * Always 0; a parsed lower bound only enters the width expression.
     */
    public int getLowerBound()
    {
        return 0;
    }

    public VhdlType getVhdlType()
    {
        return vhdlType;
    }

    public String getRole()
    {
        return role;
    }

    public IConnectionPoint getConnectionPoint()
    {
        return null;
    }

    public boolean hasExtension(Class clazz)
    {
        return false;
    }

    public <T> T getExtension(Class<T> clazz)
    {
        return null;
    }

    public IModule getModule()
    {
        return module;
    }

    /**
     * getWidth runs here, so an expression that cannot be evaluated fails at conversion.
     */
    public Port toSOPCPort()
    {
        Port res = Port.create(name, role, direction, getWidth());
        res.setVhdlType(vhdlType);
        return res;
    }

    /**
     * Modules without a port oracle report every port as present.
     */
    public boolean isPresent()
    {
        if (module instanceof IPortConditionProvider)
        {
            return ((IPortConditionProvider) module).getPortOracle().isPresent(name);
        }
        else
        {
            return true;
        }
    }

    /**
     * Only the name counts, so ports with the same name but different modules or directions are
     * equal.
     */
    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof SmartPort)
        {
            SmartPort s = (SmartPort) o;
            if (s.getName().equals(getName()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        return "name: " + name + " role: " + role + " direction: " + direction + " type: " + this.vhdlType + " width: " + ((width != null) ? width: vhdlWidthExpression != null ? vhdlWidthExpression : 1);
    }

    /**
     * Case-insensitive: a direction keyword, then wire or tri, with optional whitespace between
     * them, then group 3 lazily up to the first semicolon; anything after it is ignored. Lines
     * without wire or tri do not match.
     */
    public static final Pattern verilogPortDeclarationLine = Pattern.compile("(?i)\\s*((?:input)|(?:output)|(?:inout))\\s*((?:wire)|(?:tri))\\s*(.+?);.*");
}
