// ALTMEMPHY postamble: opens the DQS capture window of each group while a read is in flight.
module ${WrapperName}_alt_mem_phy_postamble #(
    parameter DWIDTH_RATIO          = $IModule.getValueString("dwidth_ratio"),
    parameter MEM_IF_DQS_WIDTH      = $IModule.getValueString("mem_if_dqs_width"),
    parameter POSTAMBLE_INITIAL_LAT = $IModule.getValueString("postamble_initial_lat")
) (
    input  wire phy_clk_1x,
    input  wire resync_clk_2x,
    input  wire reset_resync_clk_2x_n,
    input  wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_doing_rd,
    output wire [MEM_IF_DQS_WIDTH - 1 : 0] poa_postamble_en
);

${WrapperName}_alt_mem_phy_delay #(.WIDTH(MEM_IF_DQS_WIDTH), .DEPTH(POSTAMBLE_INITIAL_LAT)) postamble_en_pos_2x (
    .clk(resync_clk_2x), .reset_n(reset_resync_clk_2x_n), .d(ctl_doing_rd[MEM_IF_DQS_WIDTH - 1 : 0]),
    .q(poa_postamble_en));

endmodule
