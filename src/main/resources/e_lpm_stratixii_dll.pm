# The Stratix II DLL primitive (stratixii_dll) for the external-DLL writers (write_*_external_dll):
# one instance of the primitive in a wrapper module, written as Verilog or VHDL.
# e_lpm_stratixiii_dll and e_lpm_arriaii_dll derive from it with their own primitive and ports.
package e_lpm_stratixii_dll;
use strict;
use warnings;

# new(delay_buffer_mode => LOW|HIGH, delay_chain_length => N, input_frequency => "<period> ps")
sub new {
	my ($class, %args) = @_;
	my $mode = lc($args{delay_buffer_mode} || '');
	die "DLL delay buffer mode must be low or high, not '$mode'\n" unless $mode eq 'low' || $mode eq 'high';
	die "DLL delay chain length must be a whole number\n" unless defined $args{delay_chain_length} && $args{delay_chain_length} =~ /^\d+$/;
	die "DLL input frequency must be given as '<period> ps'\n" unless defined $args{input_frequency} && $args{input_frequency} =~ /^\d+ ps$/;
	return bless { parameters => [
		delay_buffer_mode  => $mode,
		delay_chain_length => $args{delay_chain_length},
		delayctrlout_mode  => 'normal',
		input_frequency    => $args{input_frequency},
		jitter_reduction   => 'false',
		lpm_type           => $class->primitive(),
	] }, $class;
}

sub primitive { return 'stratixii_dll'; }

# [wrapper port, direction, width, primitive port]
sub ports {
	return (['dll_reference_clk', 'in', 0, 'clk'], ['dqs_delay_ctrl_export', 'out', 6, 'delayctrlout']);
}

# [primitive input, constant] for the inputs the wrapper does not bring out
sub ties { return (); }

# writes <directory><module>.v or .vhd and returns its name
sub write_wrapper {
	my ($self, $module, $language, $directory) = @_;
	my $vhdl = lc($language) eq 'vhdl';
	my $file = $directory . $module . ($vhdl ? '.vhd' : '.v');
	my @ports = $self->ports();
	my %p = @{$self->{parameters}};
	my @names = map { $self->{parameters}[2 * $_] } 0 .. $#{$self->{parameters}} / 2;
	my $prim = $self->primitive();
	open(my $out, '>', $file) or die "Can't write $file: $!\n";
	if (!$vhdl) {
		print $out "`timescale 1 ps / 1 ps\nmodule $module (\n\t" . join(",\n\t", map { $_->[0] } @ports) . ");\n\n";
		print $out "\t" . ($_->[1] eq 'in' ? 'input' : 'output') . "\t" . ($_->[2] ? '[' . ($_->[2] - 1) . ':0]' : '') . "\t$_->[0];\n" foreach @ports;
		print $out "\n\t$prim\tdll (\n\t\t" . join(",\n\t\t", (map { ".$_->[3] ($_->[0])" } @ports),
			(map { ".$_->[0] (1'b$_->[1])" } $self->ties())) . ");\n";
		print $out "\tdefparam\n\t\t" . join(",\n\t\t", map { "dll.$_ = " . ($p{$_} =~ /^\d+$/ ? $p{$_} : "\"$p{$_}\"") } @names) . ";\n";
		print $out "\nendmodule\n";
	} else {
		my $type = sub { $_[0] ? 'STD_LOGIC_VECTOR (' . ($_[0] - 1) . ' DOWNTO 0)' : 'STD_LOGIC' };
		(my $lib = $prim) =~ s/_dll$//;
		print $out "LIBRARY ieee;\nUSE ieee.std_logic_1164.all;\n\nLIBRARY $lib;\nUSE $lib.${lib}_components.all;\n\n";
		print $out "ENTITY $module IS\n\tPORT (\n\t\t" . join(";\n\t\t", map { "$_->[0]\t: " . uc($_->[1]) . ' ' . $type->($_->[2]) } @ports) . "\n\t);\nEND $module;\n\n";
		print $out "ARCHITECTURE RTL OF $module IS\nBEGIN\n\n\tdll : $prim\n\tGENERIC MAP (\n\t\t"
			. join(",\n\t\t", map { "$_ => " . ($p{$_} =~ /^\d+$/ ? $p{$_} : "\"$p{$_}\"") } grep { $_ ne 'lpm_type' } @names) . "\n\t)\n";
		print $out "\tPORT MAP (\n\t\t" . join(",\n\t\t", (map { "$_->[3] => $_->[0]" } @ports), (map { "$_->[0] => '$_->[1]'" } $self->ties())) . "\n\t);\n\nEND RTL;\n";
	}
	close($out) or die "Can't write $file: $!\n";
	return $file;
}

1;
