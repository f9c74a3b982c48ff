// ALTMEMPHY dm: the DM output pads of one DQS group.
module ${WrapperName}_alt_mem_phy_dm #(
    parameter DM_WIDTH              = 1
) (
    input  wire write_clk_2x,
    input  wire [DM_WIDTH - 1 : 0] dm_h,
    input  wire [DM_WIDTH - 1 : 0] dm_l,
    output wire [DM_WIDTH - 1 : 0] mem_dm
);

assign mem_dm = write_clk_2x ? dm_h : dm_l;

endmodule
