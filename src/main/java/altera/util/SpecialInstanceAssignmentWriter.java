/*
 * Filters the pin assignments written by the InstanceAssignmentWriter base, dropping some
 * according to module parameters. Each overridden assign runs predicates over the assignment key,
 * the target name and, in the per-pin form, the pin index. It forwards to the base only when all
 * of them allow it. The per-pin form applies the clock-pin, delay-chain and dqsn checks; the form
 * without a pin applies only the dqsn check.
 */
package altera.util;

import altera.gen.GenUtils;

import com.torrazo.entityinterfaces.IModule;

import java.io.PrintWriter;
import java.util.List;

public class SpecialInstanceAssignmentWriter extends InstanceAssignmentWriter {

    public SpecialInstanceAssignmentWriter (IModule module,
            List<InstanceAssignment> assignments, String pin_prefix) {
        super(module, assignments, pin_prefix);
    }

    /**
     * Judges only the two memory clock names, matched case-insensitively; any other name passes.
     * mem_if_dqsn_en is read before the name is checked, so every call needs it set as a Boolean.
     */
    private boolean clockPinSpecialCases(String key, String name, int pin) {
        final boolean isMemClk = name.equalsIgnoreCase("mem_clk");
        final boolean isMemClkN = name.equalsIgnoreCase("mem_clk_n");
        final boolean isClockPin = isMemClk || isMemClkN;
        final boolean isPinZero = pin == 0;
        final boolean diffDQS =
            module.getValue("mem_if_dqsn_en", Boolean.class);
        boolean enableAssignment;

        if (isClockPin) {
            switch (GenUtils.datapathType(module)) {
            case DDR:
                if (!diffDQS) {
                    // Special cases for DDR clock pins assuming singled ended
                    // DQS signals
                    if (key.equalsIgnoreCase(
                            "XSTL_INPUT_ALLOW_SE_BUFFER")) {
                        // With single-ended DQS, XSTL_INPUT_ALLOW_SE_BUFFER is written only for
                        // mem_clk pin 0, and TREAT_BIDIR_AS_OUTPUT for every clock pin except that
                        // one, so the two keys split the pins between them.
                        enableAssignment = isPinZero && isMemClk;
                    } else if (key.equalsIgnoreCase(
                                    "TREAT_BIDIR_AS_OUTPUT")) {
                        enableAssignment = !isPinZero || !isMemClk;
                    } else {
                        enableAssignment = true;
                    }
                } else {
                    // Special cases for DDR clock pins assuming differential
                    // DQS signals
                    if (key.equalsIgnoreCase("TREAT_BIDIR_AS_OUTPUT")) {
                        // With differential DQS, pin 0 of either clock name loses
                        // TREAT_BIDIR_AS_OUTPUT, and the single-ended buffer key is dropped for
                        // every clock pin.
                        enableAssignment =
                            ! isPinZero;
                    } else if (key.equalsIgnoreCase(
                               "XSTL_INPUT_ALLOW_SE_BUFFER")) {
                        enableAssignment = false;
                    } else {
                        enableAssignment = true;
                    }
                }
                break;
            case QDR:
                enableAssignment = true;
                break;
            default:
                // A clock name under any datapath type other than DDR or QDR stops generation
                // here.
                throw new RuntimeException("Assert");
            }
        } else {
            enableAssignment = true;
        }

        return enableAssignment;
    }

    /**
     * DQS_LOCAL_CLOCK_DELAY_CHAIN is kept only when mem_if_clk_mhz is strictly above 270, so
     * exactly 270.0 drops it.
     */
    private boolean s2DQSDelaySpecialCases(String key, String name, int pin) {
        if (key.equalsIgnoreCase("DQS_LOCAL_CLOCK_DELAY_CHAIN")) {
            return module.getValue("mem_if_clk_mhz",
                        Double.class) > 270.0;
        } else {
            return true;
        }
    }

    /**
     * Drops any target containing mem_dqsn when mem_if_dqsn_en is false, unless the memory type is
     * QDR2 or QDR2P; the key is not consulted.
     */
    private boolean differentialDqsn(String key, String name) {
        final EMemoryType memtype = EMemoryType.fromString(
                module.getValue("mem_if_memtype", String.class));

        if (!module.getValue("mem_if_dqsn_en", Boolean.class) &&
                memtype != EMemoryType.QDR2 &&
                memtype != EMemoryType.QDR2P &&
                name.contains("mem_dqsn")) {
            return false;
        } else
            return true;
    }

    @Override
    protected void assign(PrintWriter w, String key, String value, String to,
            int pin) {
        boolean enableAssignment;

        enableAssignment =
            clockPinSpecialCases(key, to, pin)
            && s2DQSDelaySpecialCases(key, to, pin)
            && differentialDqsn(key, to);

        if (enableAssignment) {
            super.assign(w, key, value, to, pin);
        }
    }

    @Override
    protected void assign(PrintWriter w, String key, String value, String to) {
        boolean enableAssignment;
        enableAssignment = differentialDqsn(key, to);
        if (enableAssignment) {
            super.assign(w, key, value, to);
        }
    }
}
