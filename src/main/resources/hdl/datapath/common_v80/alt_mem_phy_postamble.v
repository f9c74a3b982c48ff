// ALTMEMPHY postamble: opens the DQS capture window of each group while a read is in flight.
module ${WrapperName}_alt_mem_phy_postamble #(
    parameter DWIDTH_RATIO          = $IModule.getValueString("dwidth_ratio"),
    parameter MEM_IF_DQS_WIDTH      = $IModule.getValueString("mem_if_dqs_width")
) (
    input  wire phy_clk_1x,
    input  wire resync_clk_2x,
    input  wire reset_resync_clk_2x_n,
    input  wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_doing_rd,
    output wire [MEM_IF_DQS_WIDTH - 1 : 0] poa_postamble_en
);

reg [MEM_IF_DQS_WIDTH - 1 : 0] postamble_en_2x_r;
reg [MEM_IF_DQS_WIDTH - 1 : 0] postamble_en_pos_2x;

always @(posedge resync_clk_2x or negedge reset_resync_clk_2x_n)
    if (!reset_resync_clk_2x_n) begin
        postamble_en_2x_r   <= {MEM_IF_DQS_WIDTH{1'b0}};
        postamble_en_pos_2x <= {MEM_IF_DQS_WIDTH{1'b0}};
    end else begin
        postamble_en_2x_r   <= ctl_doing_rd[MEM_IF_DQS_WIDTH - 1 : 0];
        postamble_en_pos_2x <= postamble_en_2x_r;
    end

assign poa_postamble_en = postamble_en_pos_2x;

endmodule
