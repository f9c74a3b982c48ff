# Writes the external DLL of a Stratix III series ALTMEMPHY, ${gWRAPPER_NAME}_alt_mem_phy_dll_siii.v or .vhd, into
# $output_directory, from the variables the generator sets in package main ($language,
# $output_directory, $gWRAPPER_NAME, $dll_delay_buffer_mode, $dll_delay_chain_length, $mem_if_clk_ps_str).
package write_siii_external_dll;
use strict;
use warnings;
use Exporter 'import';
use e_lpm_stratixiii_dll;
our @EXPORT = ('write_siii_external_dll');

sub write_siii_external_dll {
	my $dll = e_lpm_stratixiii_dll->new(
		delay_buffer_mode  => $main::dll_delay_buffer_mode,
		delay_chain_length => $main::dll_delay_chain_length,
		input_frequency    => $main::mem_if_clk_ps_str);
	return $dll->write_wrapper("${main::gWRAPPER_NAME}_alt_mem_phy_dll_siii", $main::language, $main::output_directory);
}

1;
