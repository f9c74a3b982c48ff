// ALTMEMPHY top level with the AFI controller interface, Cyclone III series.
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
    ctl_addr,
    ctl_ba,
    ctl_cs_n,
    ctl_cke,
    ctl_odt,
    ctl_ras_n,
    ctl_cas_n,
    ctl_we_n,
    ctl_rst_n,
    ctl_dqs_burst,
    ctl_wdata_valid,
    ctl_wdata,
    ctl_dm,
    ctl_doing_rd,
    ctl_rdata,
    ctl_rdata_valid,
    ctl_rlat,
    ctl_cal_success,
    ctl_cal_fail,
    dbg_addr,
    dbg_wr,
    dbg_rd,
    dbg_cs,
    dbg_wr_data,
    dbg_rd_data,
    dbg_waitrequest,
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

parameter DWIDTH_RATIO             = $IModule.getValueString("dwidth_ratio");
parameter MEM_IF_DWIDTH            = $IModule.getValueString("mem_if_dwidth");
parameter MEM_IF_ADDR_WIDTH        = $IModule.getValueString("mem_if_addr_width");
parameter MEM_IF_BANKADDR_WIDTH    = $IModule.getValueString("mem_if_bankaddr_width");
parameter MEM_IF_CS_WIDTH          = $IModule.getValueString("mem_if_cs_width");
parameter MEM_IF_DM_WIDTH          = $IModule.getValueString("mem_if_dm_width");
parameter MEM_IF_DQS_WIDTH         = $IModule.getValueString("mem_if_dqs_width");
parameter MEM_IF_CLK_PAIR_COUNT    = $IModule.getValueString("mem_if_clk_pair_count");
parameter READ_LAT_WIDTH           = $IModule.getValueString("read_lat_width");
parameter DBG_A_WIDTH              = $IModule.getValueString("dbg_a_width");

// clocks and resets
input  wire pll_ref_clk;
input  wire global_reset_n;
input  wire soft_reset_n;
output wire reset_request_n;
output wire phy_clk;
output wire reset_phy_clk_n;
output wire aux_half_rate_clk;
output wire aux_full_rate_clk;

// controller side: AFI
input  wire [MEM_IF_ADDR_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_addr;
input  wire [MEM_IF_BANKADDR_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_ba;
input  wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_cs_n;
input  wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_cke;
input  wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_odt;
input  wire [DWIDTH_RATIO / 2 - 1 : 0] ctl_ras_n;
input  wire [DWIDTH_RATIO / 2 - 1 : 0] ctl_cas_n;
input  wire [DWIDTH_RATIO / 2 - 1 : 0] ctl_we_n;
input  wire [DWIDTH_RATIO / 2 - 1 : 0] ctl_rst_n;
input  wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_dqs_burst;
input  wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_wdata_valid;
input  wire [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] ctl_wdata;
input  wire [MEM_IF_DM_WIDTH * DWIDTH_RATIO - 1 : 0] ctl_dm;
input  wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_doing_rd;
output wire [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] ctl_rdata;
output wire ctl_rdata_valid;
output wire [READ_LAT_WIDTH - 1 : 0] ctl_rlat;
output wire ctl_cal_success;
output wire ctl_cal_fail;

// sequencer debug interface
input  wire [DBG_A_WIDTH - 1 : 0] dbg_addr;
input  wire dbg_wr;
input  wire dbg_rd;
input  wire dbg_cs;
input  wire [`DBG_DWIDTH - 1 : 0] dbg_wr_data;
output wire [`DBG_DWIDTH - 1 : 0] dbg_rd_data;
output wire dbg_waitrequest;

// memory side
inout  wire [MEM_IF_CLK_PAIR_COUNT - 1 : 0] mem_clk;
inout  wire [MEM_IF_CLK_PAIR_COUNT - 1 : 0] mem_clk_n;
output wire [MEM_IF_ADDR_WIDTH - 1 : 0] mem_addr;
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
