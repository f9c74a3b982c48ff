-- DDR and DDR2 SDRAM High Performance Controller: the controller entity that the controller wrappers
-- (auk_ddr_hp_controller_wrapper, auk_ddr_hp_controller_ecc_wrapper) instantiate, with its generics and ports.

library ieee;
use ieee.std_logic_1164.all;

entity auk_ddr_hp_controller is
    generic (
        gLOCAL_DATA_BITS : integer := 64;
        gLOCAL_BURST_LEN : integer := 2;
        gLOCAL_BURST_LEN_BITS : integer := 1;
        gLOCAL_AVALON_IF : string := "true";
        gDWIDTH_RATIO : integer := 4;
        gMEM_TYPE : string := "ddr2_sdram";
        gMEM_CHIPSELS : integer := 1;
        gMEM_CHIP_BITS : integer := 1;
        gMEM_ROW_BITS : integer := 13;
        gMEM_BANK_BITS : integer := 3;
        gMEM_COL_BITS : integer := 10;
        gMEM_DQ_PER_DQS : integer := 8;
        gMEM_PCH_BIT : integer := 10;
        gMEM_ODT_RANKS : integer := 1;
        gPIPELINE_COMMANDS : string := "true";
        gFAMILY : string := "Stratix III";
        gREG_DIMM : string := "false";
        gUSER_REFRESH : string := "false";
        LOCAL_IF_AWIDTH : integer := 24;
        gMEM_DQ_WIDTH : integer := 16;
        gMEM_ADDR_BITS : integer := 13;
        gUSE_AFI_IF : string := "true"
    );
    port (
        clk : in std_logic;
        reset_n : in std_logic;
        local_address : in std_logic_vector(LOCAL_IF_AWIDTH - 1 downto 0);
        local_write_req : in std_logic;
        local_read_req : in std_logic;
        local_burstbegin : in std_logic;
        local_size : in std_logic_vector(gLOCAL_BURST_LEN_BITS - 1 downto 0);
        local_wdata : in std_logic_vector(gLOCAL_DATA_BITS - 1 downto 0);
        local_be : in std_logic_vector(gLOCAL_DATA_BITS / 8 - 1 downto 0);
        local_ready : out std_logic;
        local_rdata : out std_logic_vector(gLOCAL_DATA_BITS - 1 downto 0);
        local_rdata_valid : out std_logic;
        local_wdata_req : out std_logic;
        local_init_done : out std_logic;
        local_refresh_ack : out std_logic;
        local_refresh_req : in std_logic;
        local_autopch_req : in std_logic;
        local_powerdn_req : in std_logic;
        local_powerdn_ack : out std_logic;
        local_self_rfsh_req : in std_logic;
        local_self_rfsh_ack : out std_logic;
        ctl_addr : out std_logic_vector(gMEM_ADDR_BITS * gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_ba : out std_logic_vector(gMEM_BANK_BITS * gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_cs_n : out std_logic_vector(gMEM_CHIPSELS * gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_cke : out std_logic_vector(gMEM_CHIPSELS * gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_odt : out std_logic_vector(gMEM_CHIPSELS * gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_ras_n : out std_logic_vector(gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_cas_n : out std_logic_vector(gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_we_n : out std_logic_vector(gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_rst_n : out std_logic_vector(gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_dqs_burst : out std_logic_vector(gMEM_DQ_WIDTH / gMEM_DQ_PER_DQS * gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_wdata_valid : out std_logic_vector(gMEM_DQ_WIDTH / gMEM_DQ_PER_DQS * gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_wdata : out std_logic_vector(gLOCAL_DATA_BITS - 1 downto 0);
        ctl_dm : out std_logic_vector(gLOCAL_DATA_BITS / gMEM_DQ_PER_DQS - 1 downto 0);
        ctl_doing_rd : out std_logic_vector(gMEM_DQ_WIDTH / gMEM_DQ_PER_DQS * gDWIDTH_RATIO / 2 - 1 downto 0);
        ctl_rdata : in std_logic_vector(gLOCAL_DATA_BITS - 1 downto 0);
        ctl_rdata_valid : in std_logic;
        ctl_cal_success : in std_logic;
        ctl_cal_fail : in std_logic;
        mem_tcl : in std_logic_vector(2 downto 0);
        mem_bl : in std_logic_vector(2 downto 0);
        mem_btype : in std_logic;
        mem_dll_en : in std_logic;
        mem_dqsn_en : in std_logic;
        mem_drv_str : in std_logic;
        mem_odt : in std_logic_vector(1 downto 0);
        mem_twtr : in std_logic_vector(1 downto 0);
        mem_tinit_time : in std_logic_vector(15 downto 0);
        mem_trcd : in std_logic_vector(2 downto 0);
        mem_twr : in std_logic_vector(2 downto 0);
        mem_tras : in std_logic_vector(3 downto 0);
        mem_trp : in std_logic_vector(2 downto 0);
        mem_trfc : in std_logic_vector(6 downto 0);
        mem_tmrd : in std_logic_vector(1 downto 0);
        mem_trefi : in std_logic_vector(15 downto 0)
    );
end entity auk_ddr_hp_controller;

architecture rtl of auk_ddr_hp_controller is
begin
end architecture rtl;
