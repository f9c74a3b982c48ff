# Example design: the storage of the memory models, an array of words addressed by a binary address.
package e_small_ram;

use strict;
use Exporter;

our @ISA = qw(Exporter);
our @EXPORT = qw(e_small_ram);

# Declaration of the array $name of 2**$address_width words of $data_width bits, in Verilog and VHDL.
sub e_small_ram {
    my ($name, $data_width, $address_width) = @_;
    my $last = (1 << $address_width) - 1;
    my $msb = $data_width - 1;
    return { verilog => "    reg [$msb:0] $name [0:$last];\n",
        vhdl => "    type ${name}_words is array (0 to $last) of std_logic_vector($msb downto 0);\n"
            . "    signal $name : ${name}_words;\n" };
}

1;
