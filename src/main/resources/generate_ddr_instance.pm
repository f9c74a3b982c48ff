# Example design of a DDR/DDR2/DDR3 High Performance Controller variation.
# Holds what the other example-design modules share: the settings the generator assigns in package main, the
# ports of the variation, of its controller wrapper and of its PHY, and a writer of structural Verilog or VHDL.
# Writes the example testbench itself; the example top and the example driver come from write_example_instance
# and write_example_driver.
package generate_ddr_instance;

use strict;
use Exporter;
use write_example_instance;
use write_example_driver;

our @ISA = qw(Exporter);
our @EXPORT = qw(generate_and_parse_example_instance generate_and_parse_example_driver write_example_testbench);

# A setting assigned by the generator (in package main).
sub v {
    my ($name) = @_;
    no strict 'refs';
    my $value = ${"main::$name"};
    die "The example design needs \$$name, which is not set.\n" unless defined $value;
    return $value;
}

sub on { return v($_[0]) eq 'true'; }

sub vhdl { return lc(v('language')) eq 'vhdl'; }

# Output file of the named design unit, in the generation language.
sub out_file {
    my ($unit, $subdir) = @_;
    my $dir = v('output_directory') . (defined $subdir ? "$subdir/" : '');
    mkdir $dir unless -d $dir;
    return $dir . $unit . (vhdl() ? '.vhd' : '.v');
}

sub ddr3 { return v('gMEM_TYPE') eq 'ddr3_sdram'; }

# The user (local) side of the controller. $all: every optional port, as the controller wrapper has them.
sub local_ports {
    my ($all) = @_;
    my $lw = v('LOCAL_IF_DWIDTH_AFTER_ECC');
    my @p = (['local_address', 'in', v('LOCAL_IF_AWIDTH')], ['local_write_req', 'in'], ['local_read_req', 'in']);
    push @p, ['local_burstbegin', 'in'] if $all || on('gLOCAL_AVALON_IF');
    push @p, ['local_size', 'in', v('gLOCAL_BURST_LEN_BITS')], ['local_wdata', 'in', $lw], ['local_be', 'in', $lw / 8],
        ['local_ready', 'out'], ['local_rdata', 'out', $lw], ['local_rdata_valid', 'out'], ['local_wdata_req', 'out'],
        ['local_init_done', 'out'], ['local_refresh_ack', 'out'];
    push @p, ['local_refresh_req', 'in'] if $all || on('gUSER_REFRESH');
    push @p, ['local_autopch_req', 'in'] if $all || on('ctl_autopch_en');
    push @p, ['local_powerdn_req', 'in'], ['local_powerdn_ack', 'out'] if $all || on('ctl_powerdn_en');
    push @p, ['local_self_rfsh_req', 'in'], ['local_self_rfsh_ack', 'out'] if $all || on('ctl_self_refresh_en');
    push @p, ['local_rdata_error', 'out'], ['ecc_addr', 'in', 8], ['ecc_wdata', 'in', 32], ['ecc_be', 'in', 4],
        ['ecc_write_req', 'in'], ['ecc_read_req', 'in'], ['ecc_rdata', 'out', 32], ['ecc_interrupt', 'out']
        if on('ENABLE_ECC');
    return @p;
}

# The controller's side of the interface between controller and PHY, as the controller sees it.
our %AFI_ONLY = map { $_ => 1 } qw(ctl_rst_n ctl_doing_rd ctl_cal_fail);

sub ctl_ports {
    my $rate = v('DWIDTH_RATIO');
    my $h = $rate / 2;
    my ($cs, $dqs) = (v('gMEM_CHIPSELS'), v('gMEM_DQS_WIDTH'));
    return (['ctl_addr', 'out', v('gMEM_ADDR_BITS') * $h], ['ctl_ba', 'out', v('gMEM_BANK_BITS') * $h],
        ['ctl_cs_n', 'out', $cs * $h], ['ctl_cke', 'out', $cs * $h], ['ctl_odt', 'out', $cs * $h],
        ['ctl_ras_n', 'out', $h], ['ctl_cas_n', 'out', $h], ['ctl_we_n', 'out', $h], ['ctl_rst_n', 'out', $h],
        ['ctl_dqs_burst', 'out', $dqs * $h], ['ctl_wdata_valid', 'out', $dqs * $h],
        ['ctl_wdata', 'out', v('MEM_IF_DWIDTH') * $rate], ['ctl_dm', 'out', v('MEM_IF_DM_WIDTH') * $rate],
        ['ctl_doing_rd', 'out', $dqs * $h], ['ctl_rdata', 'in', v('MEM_IF_DWIDTH') * $rate], ['ctl_rdata_valid', 'in'],
        ['ctl_cal_success', 'in'], ['ctl_cal_fail', 'in']);
}

# The memory pins, as the controller drives them.
sub mem_ports {
    my $ck = v('gNUM_CLOCK_PAIRS');
    my ($cs, $dqs) = (v('gMEM_CHIPSELS'), v('gMEM_DQS_WIDTH'));
    my @p = (['mem_clk', 'inout', $ck], ['mem_clk_n', 'inout', $ck], ['mem_addr', 'out', v('gMEM_ADDR_BITS')],
        ['mem_ba', 'out', v('gMEM_BANK_BITS')], ['mem_cs_n', 'out', $cs], ['mem_cke', 'out', $cs]);
    push @p, ['mem_odt', 'out', $cs] unless v('gMEM_TYPE') eq 'ddr_sdram';
    push @p, ['mem_ras_n', 'out'], ['mem_cas_n', 'out'], ['mem_we_n', 'out'];
    push @p, ['mem_reset_n', 'out'] if ddr3();
    push @p, ['mem_dq', 'inout', v('MEM_IF_DWIDTH')], ['mem_dqs', 'inout', $dqs];
    push @p, ['mem_dqsn', 'inout', $dqs] if on('mem_if_dqsn_en');
    push @p, ['mem_dm', 'out', v('MEM_IF_DM_WIDTH')] if lc(v('mem_if_dm_pins_en')) eq 'yes';
    return @p;
}

sub clock_ports {
    return (['pll_ref_clk', 'in'], ['global_reset_n', 'in'], ['soft_reset_n', 'in'], ['reset_request_n', 'out'],
        ['phy_clk', 'out'], ['reset_phy_clk_n', 'out'], ['aux_full_rate_clk', 'out'], ['aux_half_rate_clk', 'out']);
}

# Stratix II (sii), Stratix III (siii) or Arria II GX (aii) series, the families with an external DLL.
sub dll_family {
    (my $family = v('gFAMILY')) =~ s/[^a-z]//g;
    return 'siii' if $family =~ /^(stratixiii|stratixiv|hardcopyiii|hardcopyiv)/;
    return 'aii' if $family =~ /^arriaii/;
    return 'sii';
}

# The external DLL's ports of the variation (and of the PHY), when the DLL is outside the PHY.
sub dll_ports {
    return () unless on('dll_external');
    my $width = v('dqs_delay_ctl_width');
    my @p = (['dll_reference_clk', 'out'], ['dqs_delay_ctrl_import', 'in', $width]);
    push @p, ['dqs_offset_delay_ctrl', 'in', $width] unless dll_family() eq 'sii';
    return @p;
}

# The external DLL that the PHY's generation writes, <w>_phy_alt_mem_phy_dll_<family>.
sub dll {
    my $width = v('dqs_delay_ctl_width');
    my @p = (['dll_reference_clk', 'in'], ['dqs_delay_ctrl_export', 'out', $width]);
    push @p, ['dqs_offset_delay_ctrl', 'out', $width], ['dqsupdate', 'out'] unless dll_family() eq 'sii';
    return { name => v('gWRAPPER_NAME') . '_phy_alt_mem_phy_dll_' . dll_family(), ports => \@p };
}

sub dbg_ports {
    return () unless on('gPHY_IF_TYPE_AFI') && on('export_debug_port');
    return (['dbg_addr', 'in', v('DBG_A_WIDTH')], ['dbg_wr', 'in'], ['dbg_rd', 'in'], ['dbg_cs', 'in'],
        ['dbg_wr_data', 'in', 32], ['dbg_rd_data', 'out', 32], ['dbg_waitrequest', 'out']);
}

# The variation <w> (and <w>_controller_phy, which has the same ports).
sub variation {
    return { name => v('gWRAPPER_NAME'),
        ports => [clock_ports(), local_ports(0), dll_ports(), dbg_ports(), mem_ports()] };
}

# The controller wrapper written from auk_ddr[3]_hp_controller[_ecc]_wrapper.v.
sub controller_wrapper {
    my $name = v('gWRAPPER_NAME') . (ddr3() ? '_auk_ddr3_hp_controller' : '_auk_ddr_hp_controller')
        . (on('ENABLE_ECC') ? '_ecc' : '') . '_wrapper';
    return { name => $name, ports => [['clk', 'in'], ['reset_n', 'in'], local_ports(1), ctl_ports()] };
}

# The PHY <w>_phy, generated after the controller.
sub phy {
    my @ctl;
    foreach my $p (ctl_ports()) {
        next if $AFI_ONLY{$p->[0]} && !on('gPHY_IF_TYPE_AFI');
        push @ctl, [$p->[0], $p->[1] eq 'in' ? 'out' : 'in', $p->[2]];
    }
    return { name => v('gWRAPPER_NAME') . '_phy',
        ports => [clock_ports(), dll_ports(), @ctl, dbg_ports(), mem_ports()] };
}

# <w>_controller_phy: the controller wrapper and the PHY, joined by the named controller-PHY signals.
sub write_controller_phy {
    my ($interface, @signals) = @_;
    my $variation = variation();
    my $name = v('gWRAPPER_NAME') . '_controller_phy';
    my %ctl = map { $_->[0] => $_ } ctl_ports();
    my %controller_map = (clk => 'ctl_clk', reset_n => 'ctl_reset_n', map { $_->[0] => $_->[0] } local_ports(0));
    my %phy_map = (%{by_name(phy())}, phy_clk => 'ctl_clk', reset_phy_clk_n => 'ctl_reset_n');
    $controller_map{$_} = $_ foreach @signals;
    write_file(out_file($name), {
        name => $name,
        ports => $variation->{ports},
        comment => "Controller and PHY of the " . v('gWRAPPER_NAME') . " variation (" . v('gMEM_TYPE') . ", "
            . v('gFAMILY') . ", $interface interface between them).",
        signals => [['ctl_clk'], ['ctl_reset_n'], map { [$_, $ctl{$_}[2]] } @signals],
        assigns => [['phy_clk', 'ctl_clk'], ['reset_phy_clk_n', 'ctl_reset_n']],
        instances => [[controller_wrapper(), 'controller', {}, \%controller_map], [phy(), 'phy', {}, \%phy_map]],
    });
}

# Connects every port of a unit to the signal of the same name.
sub by_name {
    my ($unit) = @_;
    return { map { $_->[0] => $_->[0] } @{$unit->{ports}} };
}

sub generic_type { return $_[0] =~ /^-?\d+$/ ? 'integer' : 'string'; }

sub generic_value { return $_[0] =~ /^-?\d+$/ ? $_[0] : "\"$_[0]\""; }

# An actual: a signal, a slice "name[hi:lo]", or the constant '0' or '1' (all bits).
sub actual {
    my ($a, $width) = @_;
    if ($a eq '0' || $a eq '1') {
        return vhdl() ? (defined $width ? "(others => '$a')" : "'$a'")
                      : (defined $width ? "{$width\{1'b$a}}" : "1'b$a");
    }
    $a =~ s/\[(\d+):(\d+)\]$/($1 downto $2)/ if vhdl();
    $a =~ s/\[(\d+)\]$/($1)/ if vhdl();
    return $a;
}

sub vhdl_type {
    my ($width) = @_;
    return defined $width ? 'std_logic_vector(' . ($width - 1) . ' downto 0)' : 'std_logic';
}

sub range { return defined $_[0] ? '[' . ($_[0] - 1) . ':0] ' : ''; }

# Writes one design unit as structural HDL.
#   name, comment, generics [[name, value]], ports [[name, in|out|inout, width]],
#   signals [[name, width, 'reg' (Verilog), initial value (VHDL)]],
#   instances [[unit, instance name, {generic => value}, {port => actual}]],
#   assigns [[target, actual]], decls/body {verilog => text, vhdl => text}.
# Ports of an instance left out of the map are tied to '0' (inputs) or left open.
sub write_unit {
    my ($fh, $u) = @_;
    my @generics = @{$u->{generics} || []};
    my @ports = @{$u->{ports} || []};
    my @signals = @{$u->{signals} || []};
    my @instances = @{$u->{instances} || []};
    my @assigns = @{$u->{assigns} || []};
    my $lang = vhdl() ? 'vhdl' : 'verilog';
    my $c = vhdl() ? '--' : '//';
    print $fh map { "$c $_\n" } split /\n/, $u->{comment};
    if (vhdl()) {
        print $fh "\nlibrary ieee;\nuse ieee.std_logic_1164.all;\n\nentity $u->{name} is\n";
        print $fh vhdl_interface(\@generics, \@ports, '    ');
        print $fh "end entity $u->{name};\n\narchitecture rtl of $u->{name} is\n";
        my %seen;
        foreach my $i (@instances) {
            my $unit = $i->[0];
            next if $seen{$unit->{name}}++;
            print $fh "    component $unit->{name}\n";
            print $fh vhdl_interface($unit->{generics} || [], $unit->{ports}, '        ');
            print $fh "    end component;\n";
        }
        foreach my $s (@signals) {
            print $fh "    signal $s->[0] : " . vhdl_type($s->[1]) . (defined $s->[3] ? " := $s->[3]" : '') . ";\n";
        }
        print $fh $u->{decls}{vhdl} if $u->{decls};
        print $fh "begin\n";
    } else {
        print $fh "\n`timescale 1 ps / 1 ps\n\nmodule $u->{name}";
        print $fh @ports ? " (\n" . join(",\n", map { "    $_->[0]" } @ports) . "\n)" : '';
        print $fh ";\n";
        print $fh map { "    parameter $_->[0] = " . generic_value($_->[1]) . ";\n" } @generics;
        foreach my $p (@ports) {
            my $dir = { in => 'input ', out => 'output', inout => 'inout ' }->{$p->[1]};
            print $fh "    $dir " . range($p->[2]) . "$p->[0];\n";
        }
        foreach my $s (@signals) {
            print $fh '    ' . (defined $s->[2] && $s->[2] eq 'reg' ? 'reg' : 'wire') . ' ' . range($s->[1]) . "$s->[0];\n";
        }
        print $fh $u->{decls}{verilog} if $u->{decls};
    }
    foreach my $a (@assigns) {
        my $width = $a->[2];
        print $fh vhdl() ? "    $a->[0] <= " . actual($a->[1], $width) . ";\n"
                         : "    assign $a->[0] = " . actual($a->[1], $width) . ";\n";
    }
    foreach my $i (@instances) {
        write_instance($fh, @$i);
    }
    print $fh $u->{body}{$lang} if $u->{body};
    print $fh vhdl() ? "end architecture rtl;\n" : "endmodule\n";
}

sub vhdl_interface {
    my ($generics, $ports, $in) = @_;
    my $text = '';
    if (@$generics) {
        $text .= "${in}generic (\n" . join(";\n", map { "$in    $_->[0] : " . generic_type($_->[1]) . " := "
            . generic_value($_->[1]) } @$generics) . "\n$in);\n";
    }
    if (@$ports) {
        $text .= "${in}port (\n" . join(";\n", map { "$in    $_->[0] : $_->[1] " . vhdl_type($_->[2]) } @$ports)
            . "\n$in);\n";
    }
    return $text;
}

sub write_instance {
    my ($fh, $unit, $inst, $gmap, $pmap) = @_;
    my @g = map { [$_, $gmap->{$_}] } sort keys %{$gmap || {}};
    my @p;
    foreach my $port (@{$unit->{ports}}) {
        my ($name, $dir, $width) = @$port;
        my $a = $pmap->{$name};
        if (!defined $a) {
            next unless $dir eq 'in' || vhdl();
            $a = $dir eq 'in' ? '0' : '';
        }
        push @p, [$name, $a eq '' ? (vhdl() ? 'open' : '') : actual($a, $width)];
    }
    if (vhdl()) {
        print $fh "    $inst : $unit->{name}\n";
        print $fh "        generic map (\n" . join(",\n", map { "            $_->[0] => " . generic_value($_->[1]) } @g)
            . "\n        )\n" if @g;
        print $fh "        port map (\n" . join(",\n", map { "            $_->[0] => $_->[1]" } @p) . "\n        );\n";
    } else {
        print $fh "    $unit->{name}";
        print $fh " #(\n" . join(",\n", map { "        .$_->[0](" . generic_value($_->[1]) . ")" } @g) . "\n    )" if @g;
        print $fh " $inst (\n" . join(",\n", map { "        .$_->[0]($_->[1])" } @p) . "\n    );\n";
    }
}

sub write_file {
    my ($file, @units) = @_;
    open(my $fh, '>', $file) or die "Cannot write $file: $!\n";
    foreach my $u (@units) {
        write_unit($fh, $u);
        print $fh "\n" unless $u == $units[-1];
    }
    close($fh);
}

# testbench/<w>_example_top_tb: the example top with a reference clock and a reset, and the memory model.
sub write_example_testbench {
    my $top = write_example_instance::example_top();
    my $tb = v('gTOPLEVEL_NAME') . '_tb';
    my @signals;
    foreach my $p (@{$top->{ports}}) {
        my $driven = $p->[0] eq 'clock_source' || $p->[0] eq 'global_reset_n';
        push @signals, [$p->[0], $p->[2], $driven ? 'reg' : undef, $driven ? "'0'" : undef];
    }
    my @instances = ([$top, 'dut', {}, by_name($top)]);
    my $prefix = v('gDDR_PREFIX_NAME');
    if (on('use_generated_memory_model')) {
        my $model = generate_ddr_model::mem_model();
        my %pins = map { my $n = $_->[0]; $n =~ s/^mem_/$prefix/; ($_->[0] => $n) } @{$model->{ports}};
        push @instances, [$model, 'mem', {}, \%pins];
    }
    my $half = int(v('pll_ref_clk_ps') / 2);
    my $reset = 10 * v('pll_ref_clk_ps');
    write_file(out_file($tb, 'testbench'), {
        name => $tb,
        comment => "Example testbench of the " . v('gWRAPPER_NAME') . " variation: drives the reference clock"
            . " ($half ps half period) and the reset\nof the example top level and connects its memory pins"
            . (on('use_generated_memory_model') ? " to the memory model." : "; connect your memory model to them."),
        signals => \@signals,
        instances => \@instances,
        body => {
            verilog => "    initial clock_source = 1'b0;\n    always #$half clock_source = ~clock_source;\n"
                . "    initial begin\n        global_reset_n = 1'b0;\n        #$reset global_reset_n = 1'b1;\n    end\n",
            vhdl => "    clock_source <= not clock_source after $half ps;\n"
                . "    global_reset_n <= '1' after $reset ps;\n",
        },
    });
}

1;
