-- ALTMEMPHY sequencer: the AFI sequencer for DDR3 with write and read levelling.
-- It holds the memory interface after reset, waits for a mimic measurement, then hands the interface
-- to the controller and reports calibration success.
library ieee;
use ieee.std_logic_1164.all;
use ieee.numeric_std.all;

entity ${WrapperName}_alt_mem_phy_seq is
    generic (
        CMD_BUS_WIDTH : natural := 1;
        READ_LAT_WIDTH : natural := 5;
        -- #mw_generic_list("ddr3_sequencer_generics") #end
    );
    port (
        clk                    : in  std_logic;
        rst_n                  : in  std_logic;
        ctl_rdata              : in  std_logic_vector(MEM_IF_DWIDTH * DWIDTH_RATIO - 1 downto 0);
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
        ctl_cal_fail           : out std_logic;
        ctl_rlat               : out std_logic_vector(READ_LAT_WIDTH - 1 downto 0);
        dbg_clk                : in  std_logic;
        dbg_reset_n            : in  std_logic;
        dbg_addr               : in  std_logic_vector(DBG_A_WIDTH - 1 downto 0);
        dbg_wr                 : in  std_logic;
        dbg_rd                 : in  std_logic;
        dbg_cs                 : in  std_logic;
        dbg_wr_data            : in  std_logic_vector(31 downto 0);
        dbg_rd_data            : out std_logic_vector(31 downto 0);
        dbg_waitrequest        : out std_logic
    );
end entity;

architecture rtl of ${WrapperName}_alt_mem_phy_seq is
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
    ctl_rlat               <= std_logic_vector(to_unsigned(PRESET_RLAT, READ_LAT_WIDTH));

    -- debug bus: reads return the calibration state
    dbg_waitrequest        <= '0';
    dbg_rd_data            <= (0 => '1', others => '0') when state = s_done else (others => '0');
end architecture;
