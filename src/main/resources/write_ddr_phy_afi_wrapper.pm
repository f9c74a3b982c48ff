# Example design: <w>_controller_phy for a PHY with the AFI interface, where the controller and the PHY share
# every controller-PHY signal, calibration failure and the PHY's reset and read strobes included.
package write_ddr_phy_afi_wrapper;

use strict;
use Exporter;
use generate_ddr_instance;

our @ISA = qw(Exporter);
our @EXPORT = qw(write_ddr_phy_afi_wrapper);

sub write_ddr_phy_afi_wrapper {
    generate_ddr_instance::write_controller_phy('AFI', map { $_->[0] } generate_ddr_instance::ctl_ports());
}

1;
