# Example design: the example driver <w>_example_driver, which drives the local interface of the controller with
# pseudo-random data from one <w>_ex_lfsr8 per byte lane and reports pass/fail and completion of the test.
package write_example_driver;

use strict;
use Exporter;

our @ISA = qw(Exporter);
our @EXPORT = qw(generate_and_parse_example_driver);

sub v { return generate_ddr_instance::v(@_); }

sub example_driver {
    my $lw = v('LOCAL_IF_DWIDTH_AFTER_ECC');
    return { name => v('gWRAPPER_NAME') . '_example_driver',
        ports => [['clk', 'in'], ['reset_n', 'in'], ['local_ready', 'in'], ['local_rdata', 'in', $lw],
            ['local_rdata_valid', 'in'], ['local_init_done', 'in'], ['local_write_req', 'out'],
            ['local_read_req', 'out'], ['local_burstbegin', 'out'], ['local_address', 'out', v('LOCAL_IF_AWIDTH')],
            ['local_size', 'out', v('gLOCAL_BURST_LEN_BITS')], ['local_wdata', 'out', $lw], ['local_be', 'out', $lw / 8],
            ['pnf_per_byte', 'out', $lw / 8], ['pnf_persist', 'out'], ['test_complete', 'out']] };
}

# The unit written from the ex_lfsr8 template.
sub lfsr {
    return { name => v('gWRAPPER_NAME') . '_ex_lfsr8', generics => [['seed', 32]],
        ports => [['clk', 'in'], ['reset_n', 'in'], ['enable', 'in'], ['pause', 'in'], ['load', 'in'],
            ['data', 'out', 8], ['ldata', 'in', 8]] };
}

sub generate_and_parse_example_driver {
    my $driver = example_driver();
    my $bytes = v('LOCAL_IF_DWIDTH_AFTER_ECC') / 8;
    my @instances;
    for (my $i = 0; $i < $bytes; $i++) {
        my $hi = 8 * $i + 7;
        my $lo = 8 * $i;
        push @instances, [lfsr(), "lfsr$i", {seed => $i + 1},
            {clk => 'clk', reset_n => 'reset_n', enable => 'local_ready', data => "local_wdata[$hi:$lo]"}];
    }
    generate_ddr_instance::write_file(generate_ddr_instance::out_file($driver->{name}), {
        %$driver,
        comment => "Example driver of the " . v('gWRAPPER_NAME') . " variation: $bytes byte lanes of "
            . v('gLOCAL_BURST_LEN') . "-beat bursts on a " . v('LOCAL_IF_AWIDTH') . "-bit local address.",
        instances => \@instances,
        assigns => [['local_be', '1', $bytes]],
    });
}

1;
