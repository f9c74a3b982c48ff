// ALTMEMPHY sequencer wrapper: the AFI sequencer (${WrapperName}_alt_mem_phy_seq) with its generics.
`timescale 1 ps / 1 ps
`include "alt_mem_phy_defines.v"

module ${WrapperName}_alt_mem_phy_seq_wrapper (
    phy_clk_1x,
    reset_phy_clk_1x_n,
    ctl_rdata,
    mmc_seq_done,
    mmc_seq_value,
    phs_shft_busy,
    seq_mux_sel,
    seq_cmd_bus,
    seq_mmc_start,
    seq_pll_inc_dec_n,
    seq_pll_start_reconfig,
    seq_pll_select,
    ctl_cal_success,
    ctl_cal_fail,
    ctl_rlat,
    dbg_clk,
    dbg_reset_n,
    dbg_addr,
    dbg_wr,
    dbg_rd,
    dbg_cs,
    dbg_wr_data,
    dbg_rd_data,
    dbg_waitrequest
);

// #mw_generic_list("ddr3_sequencer_generics") #end

parameter CMD_BUS_WIDTH = 1;
parameter READ_LAT_WIDTH = $IModule.getValueString("read_lat_width");

input  wire phy_clk_1x;
input  wire reset_phy_clk_1x_n;
input  wire [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] ctl_rdata;
input  wire mmc_seq_done;
input  wire mmc_seq_value;
input  wire phs_shft_busy;
output wire seq_mux_sel;
output wire [CMD_BUS_WIDTH - 1 : 0] seq_cmd_bus;
output wire seq_mmc_start;
output wire seq_pll_inc_dec_n;
output wire seq_pll_start_reconfig;
output wire [CLOCK_INDEX_WIDTH - 1 : 0] seq_pll_select;
output wire ctl_cal_success;
output wire ctl_cal_fail;
output wire [READ_LAT_WIDTH - 1 : 0] ctl_rlat;
input  wire dbg_clk;
input  wire dbg_reset_n;
input  wire [DBG_A_WIDTH - 1 : 0] dbg_addr;
input  wire dbg_wr;
input  wire dbg_rd;
input  wire dbg_cs;
input  wire [`DBG_DWIDTH - 1 : 0] dbg_wr_data;
output wire [`DBG_DWIDTH - 1 : 0] dbg_rd_data;
output wire dbg_waitrequest;

${WrapperName}_alt_mem_phy_seq #(
#foreach($g in $ddr3_sequencer_generics)
    .$g.getGenericName()($g.getGenericName()),
#end
    .READ_LAT_WIDTH(READ_LAT_WIDTH),
    .CMD_BUS_WIDTH(CMD_BUS_WIDTH)
) seq_inst (
    .clk(phy_clk_1x),
    .rst_n(reset_phy_clk_1x_n),
    .ctl_rdata(ctl_rdata),
    .mmc_seq_done(mmc_seq_done),
    .mmc_seq_value(mmc_seq_value),
    .phs_shft_busy(phs_shft_busy),
    .seq_mux_sel(seq_mux_sel),
    .seq_cmd_bus(seq_cmd_bus),
    .seq_mmc_start(seq_mmc_start),
    .seq_pll_inc_dec_n(seq_pll_inc_dec_n),
    .seq_pll_start_reconfig(seq_pll_start_reconfig),
    .seq_pll_select(seq_pll_select),
    .ctl_cal_success(ctl_cal_success),
    .ctl_cal_fail(ctl_cal_fail),
    .ctl_rlat(ctl_rlat),
    .dbg_clk(dbg_clk),
    .dbg_reset_n(dbg_reset_n),
    .dbg_addr(dbg_addr),
    .dbg_wr(dbg_wr),
    .dbg_rd(dbg_rd),
    .dbg_cs(dbg_cs),
    .dbg_wr_data(dbg_wr_data),
    .dbg_rd_data(dbg_rd_data),
    .dbg_waitrequest(dbg_waitrequest)
);

endmodule
