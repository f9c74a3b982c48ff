# The Stratix III DLL primitive (stratixiii_dll), written by e_lpm_stratixii_dll's wrapper writer.
package e_lpm_stratixiii_dll;
use strict;
use warnings;
use e_lpm_stratixii_dll;
our @ISA = ('e_lpm_stratixii_dll');

sub primitive { return 'stratixiii_dll'; }

sub ports {
	return (['dll_reference_clk', 'in', 0, 'clk'], ['dqs_delay_ctrl_export', 'out', 6, 'delayctrlout'],
		['dqs_offset_delay_ctrl', 'out', 6, 'offsetdelayctrlout'], ['dqsupdate', 'out', 0, 'dqsupdate']);
}

sub ties { return (['aload', 0]); }

1;
