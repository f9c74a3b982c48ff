// ALTMEMPHY top level with the local interface, Stratix III series.
// One port declaration per line: NewPhyModel reads the ports of the PHY from these lines.

`timescale 1 ps / 1 ps
`include "alt_mem_phy_defines.v"

module ${WrapperName}_alt_mem_phy (
    pll_ref_clk,
    global_reset_n,
    soft_reset_n,
    reset_request_n,
    phy_clk,
    reset_phy_clk_n,
    aux_half_rate_clk,
    aux_full_rate_clk,
    dll_reference_clk,
    dqs_delay_ctrl_export,
    dqs_delay_ctrl_import,
    dqs_offset_delay_ctrl,
    oct_ctl_rs_value,
    oct_ctl_rt_value,
    pll_reconfig_enable,
    pll_phasecounterselect,
    pll_phaseupdown,
    pll_phasestep,
    pll_phase_done,
    aux_scan_clk,
    aux_scan_clk_reset_n,
    local_address,
    local_read_req,
    local_write_req,
    local_burstbegin,
    local_size,
    local_wdata,
    local_be,
    local_ready,
    local_rdata,
    local_rdata_valid,
    local_wdata_req,
    local_init_done,
    mem_clk,
    mem_clk_n,
    mem_addr,
    mem_ba,
    mem_cs_n,
    mem_cke,
    mem_odt,
    mem_ras_n,
    mem_cas_n,
    mem_we_n,
    mem_reset_n,
    mem_dq,
    mem_dqs,
    mem_dqsn,
    mem_dm,
    mem_d,
    mem_doff_n,
    mem_rps_n,
    mem_wps_n
);

parameter LOCAL_IF_AWIDTH          = $IModule.getValueString("local_if_awidth");
parameter LOCAL_IF_DWIDTH          = $IModule.getValueString("local_if_dwidth");
parameter LOCAL_BURST_LEN_BITS     = $IModule.getValueString("local_burst_len_bits");
parameter MEM_IF_BE_WIDTH          = $IModule.getValueString("mem_if_be_width");
parameter MEM_IF_DWIDTH            = $IModule.getValueString("mem_if_dwidth");
parameter MEM_IF_ROWADDR_WIDTH     = $IModule.getValueString("mem_if_rowaddr_width");
parameter MEM_IF_BANKADDR_WIDTH    = $IModule.getValueString("mem_if_bankaddr_width");
parameter MEM_IF_CS_WIDTH          = $IModule.getValueString("mem_if_cs_width");
parameter MEM_IF_DM_WIDTH          = $IModule.getValueString("mem_if_dm_width");
parameter MEM_IF_DQS_WIDTH         = $IModule.getValueString("mem_if_dqs_width");
parameter MEM_IF_CLK_PAIR_COUNT    = $IModule.getValueString("mem_if_clk_pair_count");
parameter DQS_DELAY_CTL_WIDTH      = $IModule.getValueString("dqs_delay_ctl_width");

// clocks and resets
input  wire pll_ref_clk;
input  wire global_reset_n;
input  wire soft_reset_n;
output wire reset_request_n;
output wire phy_clk;
output wire reset_phy_clk_n;
output wire aux_half_rate_clk;
output wire aux_full_rate_clk;

// DLL, OCT and PLL reconfiguration (Stratix III series)
output wire dll_reference_clk;
output wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_delay_ctrl_export;
input  wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_delay_ctrl_import;
input  wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_offset_delay_ctrl;
input  wire [`OCT_CTL_WIDTH - 1 : 0] oct_ctl_rs_value;
input  wire [`OCT_CTL_WIDTH - 1 : 0] oct_ctl_rt_value;
input  wire pll_reconfig_enable;
input  wire [`PLL_PHASE_COUNTER_SELECT_WIDTH - 1 : 0] pll_phasecounterselect;
input  wire pll_phaseupdown;
input  wire pll_phasestep;
output wire pll_phase_done;
output wire aux_scan_clk;
output wire aux_scan_clk_reset_n;

// controller side: local interface
input  wire [LOCAL_IF_AWIDTH - 1 : 0] local_address;
input  wire local_read_req;
input  wire local_write_req;
input  wire local_burstbegin;
input  wire [LOCAL_BURST_LEN_BITS - 1 : 0] local_size;
input  wire [LOCAL_IF_DWIDTH - 1 : 0] local_wdata;
input  wire [MEM_IF_BE_WIDTH - 1 : 0] local_be;
output wire local_ready;
output wire [LOCAL_IF_DWIDTH - 1 : 0] local_rdata;
output wire local_rdata_valid;
output wire local_wdata_req;
output wire local_init_done;

// memory side
inout  wire [MEM_IF_CLK_PAIR_COUNT - 1 : 0] mem_clk;
inout  wire [MEM_IF_CLK_PAIR_COUNT - 1 : 0] mem_clk_n;
output wire [MEM_IF_ROWADDR_WIDTH - 1 : 0] mem_addr;
output wire [MEM_IF_BANKADDR_WIDTH - 1 : 0] mem_ba;
output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_cs_n;
output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_cke;
output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_odt;
output wire mem_ras_n;
output wire mem_cas_n;
output wire mem_we_n;
output wire mem_reset_n;
inout  wire [MEM_IF_DWIDTH - 1 : 0] mem_dq;
inout  wire [MEM_IF_DQS_WIDTH - 1 : 0] mem_dqs;
inout  wire [MEM_IF_DQS_WIDTH - 1 : 0] mem_dqsn;
output wire [MEM_IF_DM_WIDTH - 1 : 0] mem_dm;
output wire [MEM_IF_DWIDTH - 1 : 0] mem_d;
output wire mem_doff_n;
output wire mem_rps_n;
output wire mem_wps_n;

endmodule
