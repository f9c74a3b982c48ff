// ALTMEMPHY rdata_valid: flags read data valid ctl_rlat controller clocks after a read.
module ${WrapperName}_alt_mem_phy_rdata_valid #(
    parameter DWIDTH_RATIO          = $IModule.getValueString("dwidth_ratio"),
    parameter MEM_IF_DQS_WIDTH      = $IModule.getValueString("mem_if_dqs_width"),
    parameter READ_LAT_WIDTH        = $IModule.getValueString("read_lat_width")
) (
    input  wire phy_clk_1x,
    input  wire reset_phy_clk_1x_n,
    input  wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_doing_rd,
    input  wire [READ_LAT_WIDTH - 1 : 0] ctl_rlat,
    output wire ctl_rdata_valid
);

reg [(1 << READ_LAT_WIDTH) - 1 : 0] rd_pipe;

always @(posedge phy_clk_1x or negedge reset_phy_clk_1x_n)
    if (!reset_phy_clk_1x_n)
        rd_pipe <= {(1 << READ_LAT_WIDTH){1'b0}};
    else
        rd_pipe <= {rd_pipe, |ctl_doing_rd};

assign ctl_rdata_valid = rd_pipe[ctl_rlat];

endmodule
