# Example design: the example top level (gTOPLEVEL_NAME), which instantiates the controller variation and the
# example driver and brings the memory pins (named with gDDR_PREFIX_NAME) and the test status out.
package write_example_instance;

use strict;
use Exporter;

our @ISA = qw(Exporter);
our @EXPORT = qw(generate_and_parse_example_instance);

sub v { return generate_ddr_instance::v(@_); }

# The ports of the example top level.
sub example_top {
    my $prefix = v('gDDR_PREFIX_NAME');
    my @pins = map { my $n = $_->[0]; $n =~ s/^mem_/$prefix/; [$n, $_->[1], $_->[2]] } generate_ddr_instance::mem_ports();
    return { name => v('gTOPLEVEL_NAME'),
        ports => [['clock_source', 'in'], ['global_reset_n', 'in'], @pins, ['pnf', 'out'],
            ['pnf_per_byte', 'out', v('LOCAL_IF_DWIDTH_AFTER_ECC') / 8], ['test_complete', 'out']] };
}

sub generate_and_parse_example_instance {
    my $top = example_top();
    my $variation = generate_ddr_instance::variation();
    my $driver = write_example_driver::example_driver();
    my %in_variation = map { $_->[0] => 1 } @{$variation->{ports}};
    my $prefix = v('gDDR_PREFIX_NAME');

    # the local interface between driver and controller
    my @signals = (['phy_clk'], ['reset_phy_clk_n']);
    my %driver_map = (clk => 'phy_clk', reset_n => 'reset_phy_clk_n', pnf_per_byte => 'pnf_per_byte',
        pnf_persist => 'pnf', test_complete => 'test_complete');
    my %variation_map = (pll_ref_clk => 'clock_source', global_reset_n => 'global_reset_n', soft_reset_n => '1',
        phy_clk => 'phy_clk', reset_phy_clk_n => 'reset_phy_clk_n');
    foreach my $p (@{$driver->{ports}}) {
        next unless $p->[0] =~ /^local_/;
        next unless $in_variation{$p->[0]};
        push @signals, [$p->[0], $p->[2]];
        $driver_map{$p->[0]} = $p->[0];
        $variation_map{$p->[0]} = $p->[0];
    }
    foreach my $p (generate_ddr_instance::mem_ports()) {
        my $n = $p->[0];
        $n =~ s/^mem_/$prefix/;
        $variation_map{$p->[0]} = $n;
    }

    my @instances = ([$variation, v('gWRAPPER_NAME') . '_inst', {}, \%variation_map], [$driver, 'driver', {}, \%driver_map]);
    if (generate_ddr_instance::on('dll_external')) {
        my $dll = generate_ddr_instance::dll();
        my %dll_map = (dll_reference_clk => 'dll_reference_clk', dqs_delay_ctrl_export => 'dqs_delay_ctrl_import');
        foreach my $p (generate_ddr_instance::dll_ports()) {
            push @signals, [$p->[0], $p->[2]];
            $variation_map{$p->[0]} = $p->[0];
        }
        $dll_map{dqs_offset_delay_ctrl} = 'dqs_offset_delay_ctrl' if exists $variation_map{dqs_offset_delay_ctrl};
        push @instances, [$dll, 'dll', {}, \%dll_map];
    }

    generate_ddr_instance::write_file(generate_ddr_instance::out_file($top->{name}), {
        %$top,
        comment => "Example top level of the " . v('gWRAPPER_NAME') . " variation (" . v('gMEM_TYPE') . ", "
            . v('gFAMILY') . "): the example driver\ntests the controller through its local interface;"
            . " set this as the top level entity of the Quartus II project.",
        signals => \@signals,
        instances => \@instances,
    });
}

1;
