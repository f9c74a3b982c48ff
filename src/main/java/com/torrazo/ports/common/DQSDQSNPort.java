/*
 * Describes a bidirectional exported strobe bus that acts as either the DQS or the DQSN signal,
 * chosen by the EPortType given at construction. Its width and presence are worked out from module
 * parameters on each call.
 */
package com.torrazo.ports.common;

import altera.gen.GenUtils;
import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.sopcmodel.wire.Wire;

public class DQSDQSNPort extends SmartPort
{
    public static enum EPortType { DQS, DQSN };
    private final EPortType type;
    private final IModule module;
    
    public DQSDQSNPort(String dqsdqsName, IModule module, EPortType type)
    {
        super(dqsdqsName, Wire.EXPORT, IPort.Direction.Bidir, module,
                null, IPort.VhdlType.STD_LOGIC_VECTOR);
        name = dqsdqsName;
        this.module = module;
        this.type = type;
    }
    
    @Override
    public int getWidth()
    {
        // Integer division gives the strobe count: a 72-bit bus with 8 DQ per DQS gives 9 strobe
        // lines, and any remainder is dropped.
        return module.getValue("mem_if_dwidth", Integer.class)/module.getValue("mem_if_dq_per_dqs", Integer.class);
    }
    
    @Override
    public boolean isPresent()
    {
        switch(type) {
            case DQS: return true;
            case DQSN: {
                IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(module.getValue("family", String.class));
                EMemoryType memType = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));
                // DQSN exists for every DDR3 design. For DDR2 it also needs mem_if_dqsn_en set and
                // a family with Stratix III style I/O or Arria II, and every other memory type
                // drops it.
                if (memType == EMemoryType.DDR3)
                    return true;
                else if (memType != EMemoryType.DDR2)
                    return false;
                
                if (module.getValue("mem_if_dqsn_en", Boolean.class) &&
                    (GenUtils.hasStratixIIITypeIOR(family) || family == IDeviceFamily.EDeviceFamily.ARRIAII))
                {
                    return true;
                }
            } return false;
            // Unreachable for the two current constants; it throws if a new EPortType is added
            // without a case here.
            default:throw new RuntimeException("Unknown type:"+type);
        }
    }
    
}
