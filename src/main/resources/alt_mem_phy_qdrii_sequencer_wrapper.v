// ALTMEMPHY sequencer wrapper: the QDRII sequencer (${WrapperName}_alt_mem_phy_qdrii_sequencer) with its generics.
`timescale 1 ps / 1 ps
`include "alt_mem_phy_defines.v"

module ${WrapperName}_alt_mem_phy_qdrii_sequencer_wrapper (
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
    ctl_cal_fail
);

// #mw_generic_list("qdrii_sequencer_generics") #end

parameter CMD_BUS_WIDTH = 1;
parameter CLOCK_INDEX_WIDTH = $IModule.getValueString("clock_index_width");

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

${WrapperName}_alt_mem_phy_qdrii_sequencer #(
#foreach($g in $qdrii_sequencer_generics)
    .$g.getGenericName()($g.getGenericName()),
#end
    .CLOCK_INDEX_WIDTH(CLOCK_INDEX_WIDTH),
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
    .ctl_cal_fail(ctl_cal_fail)
);

endmodule
