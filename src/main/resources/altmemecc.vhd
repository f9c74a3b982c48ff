-- Error code correction logic of the DDR/DDR2/DDR3 SDRAM High Performance Controller: the entity that the ECC
-- controller wrappers place between the local interface and the controller, with its control and status registers.

library ieee;
use ieee.std_logic_1164.all;

entity altmemecc is
    generic (
        gLOCAL_DATA_BITS : integer := 288;
        LOCAL_IF_DWIDTH_AFTER_ECC : integer := 256;
        ECC_CSR_ADDR_WIDTH : integer := 8
    );
    port (
        clk : in std_logic;
        reset_n : in std_logic;
        local_wdata : in std_logic_vector(LOCAL_IF_DWIDTH_AFTER_ECC - 1 downto 0);
        local_be : in std_logic_vector(LOCAL_IF_DWIDTH_AFTER_ECC / 8 - 1 downto 0);
        local_rdata : out std_logic_vector(LOCAL_IF_DWIDTH_AFTER_ECC - 1 downto 0);
        local_rdata_valid : out std_logic;
        local_rdata_error : out std_logic;
        ctl_local_wdata : out std_logic_vector(gLOCAL_DATA_BITS - 1 downto 0);
        ctl_local_be : out std_logic_vector(gLOCAL_DATA_BITS / 8 - 1 downto 0);
        ctl_local_rdata : in std_logic_vector(gLOCAL_DATA_BITS - 1 downto 0);
        ctl_local_rdata_valid : in std_logic;
        ecc_addr : in std_logic_vector(ECC_CSR_ADDR_WIDTH - 1 downto 0);
        ecc_wdata : in std_logic_vector(31 downto 0);
        ecc_be : in std_logic_vector(3 downto 0);
        ecc_write_req : in std_logic;
        ecc_read_req : in std_logic;
        ecc_rdata : out std_logic_vector(31 downto 0);
        ecc_interrupt : out std_logic
    );
end entity altmemecc;

architecture rtl of altmemecc is
begin
end architecture rtl;
