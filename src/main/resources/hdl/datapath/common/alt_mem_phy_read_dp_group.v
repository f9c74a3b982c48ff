// ALTMEMPHY read_dp_group: resynchronises read data from the per DQS group capture registers and assembles the controller word.
module ${WrapperName}_alt_mem_phy_read_dp_group #(
    parameter DWIDTH_RATIO          = $IModule.getValueString("dwidth_ratio"),
    parameter MEM_IF_DWIDTH         = $IModule.getValueString("mem_if_dwidth")
) (
    input  wire phy_clk_1x,
    input  wire resync_clk_2x,
    input  wire reset_phy_clk_1x_n,
    input  wire [MEM_IF_DWIDTH - 1 : 0] dio_rdata_h,
    input  wire [MEM_IF_DWIDTH - 1 : 0] dio_rdata_l,
    output reg  [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] ctl_rdata
);

reg [MEM_IF_DWIDTH - 1 : 0] rdata_h_r;
reg [MEM_IF_DWIDTH - 1 : 0] rdata_l_r;

always @(posedge resync_clk_2x) begin
    rdata_h_r <= dio_rdata_h;
    rdata_l_r <= dio_rdata_l;
end

// the newest two beats enter at the bottom of the controller word
always @(posedge phy_clk_1x or negedge reset_phy_clk_1x_n)
    if (!reset_phy_clk_1x_n)
        ctl_rdata <= {(MEM_IF_DWIDTH * DWIDTH_RATIO){1'b0}};
    else
        ctl_rdata <= {ctl_rdata, rdata_l_r, rdata_h_r};

endmodule
