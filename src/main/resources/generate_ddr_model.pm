# Example design: the memory model of the testbench. <w>_mem_model has the memory pins of the variation and one
# <w>_full_mem_model per chip select; each of those holds a word for every bank, row and column address.
# Both are written to the output directory, from where the generator moves them into testbench/.
package generate_ddr_model;

use strict;
use Exporter;
use e_small_ram;

our @ISA = qw(Exporter);
our @EXPORT = qw(generate_mem_model);

sub v { return generate_ddr_instance::v(@_); }

# A time setting in whole picoseconds.
sub ps { return int(v($_[0]) + 0.5); }

# The memory pins as the memory sees them.
sub pins {
    return map { [$_->[0], $_->[1] eq 'out' || $_->[0] =~ /^mem_clk/ ? 'in' : $_->[1], $_->[2]] }
        generate_ddr_instance::mem_ports();
}

sub mem_model {
    return { name => v('gWRAPPER_NAME') . '_mem_model', ports => [pins()] };
}

sub full_mem_model {
    my %per_rank = map { $_ => 1 } qw(mem_cs_n mem_cke mem_odt);
    return { name => v('gWRAPPER_NAME') . '_full_mem_model',
        generics => [['MEM_TYPE', v('gMEM_TYPE')], ['BANK_BITS', v('gMEM_BANK_BITS')], ['ROW_BITS', v('gMEM_ROW_BITS')],
            ['COL_BITS', v('gMEM_COL_BITS')], ['DQ_WIDTH', v('MEM_IF_DWIDTH')], ['DQ_PER_DQS', v('gMEM_DQ_PER_DQS')],
            ['TAC_PS', ps('gMEM_TAC_PS')], ['TDQSQ_PS', ps('gMEM_TDQSQ_PS')], ['TQHS_PS', ps('gMEM_TQHS_PS')]],
        ports => [map { $per_rank{$_->[0]} ? [$_->[0], $_->[1]] : $_ } pins()] };
}

sub generate_mem_model {
    my $model = mem_model();
    my $full = full_mem_model();
    my @ranks;
    for (my $i = 0; $i < v('gMEM_CHIPSELS'); $i++) {
        my %map = %{generate_ddr_instance::by_name($full)};
        $map{$_} = "$_\[$i\]" foreach grep { exists $map{$_} } qw(mem_cs_n mem_cke mem_odt);
        push @ranks, [$full, "rank$i", {}, \%map];
    }
    my $words = v('gMEM_BANK_BITS') + v('gMEM_ROW_BITS') + v('gMEM_COL_BITS');
    generate_ddr_instance::write_file(generate_ddr_instance::out_file($model->{name}), {
        %$model,
        comment => "Memory model of the " . v('gWRAPPER_NAME') . " variation: " . v('gMEM_CHIPSELS') . " rank(s) of "
            . v('MEM_IF_DWIDTH') . "-bit " . v('gMEM_TYPE') . ".",
        instances => \@ranks,
    });
    generate_ddr_instance::write_file(generate_ddr_instance::out_file($full->{name}), {
        %$full,
        comment => "One rank of " . v('gMEM_TYPE') . " for the " . v('gWRAPPER_NAME') . " variation, with a word for"
            . " every one of its 2**$words addresses.",
        decls => e_small_ram('mem_array', v('MEM_IF_DWIDTH'), $words),
    });
}

1;
