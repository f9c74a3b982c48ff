# The Arria II GX DLL primitive (arriaii_dll), written by e_lpm_stratixii_dll's wrapper writer.
package e_lpm_arriaii_dll;
use strict;
use warnings;
use e_lpm_stratixiii_dll;
our @ISA = ('e_lpm_stratixiii_dll');

sub primitive { return 'arriaii_dll'; }

1;
