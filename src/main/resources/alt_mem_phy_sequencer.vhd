-- ALTMEMPHY sequencer: the DDR/DDR2 sequencer of the local interface PHY.
-- It holds the memory interface after reset, waits for a mimic measurement, then hands the interface
-- to the controller and reports calibration success.
library ieee;
use ieee.std_logic_1164.all;
use ieee.numeric_std.all;

entity alt_mem_phy_sequencer is
    generic (
        CMD_BUS_WIDTH : natural := 1;
        FAMILY : string := "Stratix II";
        CLOCK_INDEX_WIDTH : natural := 3;
        DWIDTH_RATIO : natural := 4;
        LOCAL_IF_BURST_LENGTH : natural := 1;
        LOCAL_BURST_LEN_BITS : natural := 1;
        LOCAL_IF_DWIDTH : natural := 256;
        LOCAL_IF_AWIDTH : natural := 24;
        LOCAL_IF_TYPE_AVALON_STR : string := "true";
        PLL_STEPS_PER_CYCLE : natural := 16;
        READ_LAT_WIDTH : natural := 5;
        TRAINING_DATA_WIDTH : natural := 32;
        RESYNC_CALIBRATION_AND_SETUP_EN : natural := 1;
        POSTAMBLE_CALIBRATION_AND_SETUP_EN : natural := 1;
        MIMIC_PATH_TRACKING_EN : natural := 1;
        RESYNC_CALIBRATE_ONLY_ONE_BIT_EN : natural := 0;
        ENABLE_DEBUG : natural := 0;
        ENABLE_V72_RSU : natural := 0
    );
    port (
        clk                    : in  std_logic;
        rst_n                  : in  std_logic;
        ctl_rdata              : in  std_logic_vector(LOCAL_IF_DWIDTH - 1 downto 0);
        mmc_seq_done           : in  std_logic;
        mmc_seq_value          : in  std_logic;
        phs_shft_busy          : in  std_logic;
        seq_mux_sel            : out std_logic;
        seq_cmd_bus            : out std_logic_vector(CMD_BUS_WIDTH - 1 downto 0);
        seq_mmc_start          : out std_logic;
        seq_pll_inc_dec_n      : out std_logic;
        seq_pll_start_reconfig : out std_logic;
        seq_pll_select         : out std_logic_vector(CLOCK_INDEX_WIDTH - 1 downto 0);
        ctl_cal_success        : out std_logic;
        ctl_cal_fail           : out std_logic
    );
end entity;

architecture rtl of alt_mem_phy_sequencer is
    type state_t is (s_reset, s_mimic, s_done);
    signal state : state_t;
begin
    process (clk, rst_n)
    begin
        if rst_n = '0' then
            state <= s_reset;
        elsif rising_edge(clk) then
            case state is
                when s_reset => if phs_shft_busy = '0' then state <= s_mimic; end if;
                when s_mimic => if mmc_seq_done = '1' then state <= s_done; end if;
                when s_done  => null;
            end case;
        end if;
    end process;

    -- while calibrating the sequencer owns the command bus and keeps every chip deselected
    seq_mux_sel            <= '0' when state = s_done else '1';
    seq_cmd_bus            <= (others => '1');
    seq_mmc_start          <= '1' when state = s_reset else '0';
    seq_pll_inc_dec_n      <= '1';
    seq_pll_start_reconfig <= '0';
    seq_pll_select         <= (others => '0');
    ctl_cal_success        <= '1' when state = s_done else '0';
    ctl_cal_fail           <= '0';
end architecture;
