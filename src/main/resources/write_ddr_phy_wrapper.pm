# Example design: <w>_controller_phy for a PHY without the AFI interface, which has no reset, read strobe or
# calibration-failure signals towards the controller.
package write_ddr_phy_wrapper;

use strict;
use Exporter;
use generate_ddr_instance;

our @ISA = qw(Exporter);
our @EXPORT = qw(write_ddr_phy_wrapper);

sub write_ddr_phy_wrapper {
    generate_ddr_instance::write_controller_phy('non-AFI',
        grep { !$generate_ddr_instance::AFI_ONLY{$_} } map { $_->[0] } generate_ddr_instance::ctl_ports());
}

1;
