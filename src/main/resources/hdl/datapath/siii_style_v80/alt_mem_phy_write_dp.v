// ALTMEMPHY write_dp: half-rate write datapath: controller write data to the DDR output registers.
module ${WrapperName}_alt_mem_phy_write_dp #(
    parameter DWIDTH_RATIO          = $IModule.getValueString("dwidth_ratio"),
    parameter MEM_IF_DWIDTH         = $IModule.getValueString("mem_if_dwidth"),
    parameter MEM_IF_DM_WIDTH       = $IModule.getValueString("mem_if_dm_width"),
    parameter MEM_IF_DQS_WIDTH      = $IModule.getValueString("mem_if_dqs_width")
) (
    input  wire phy_clk_1x,
    input  wire write_clk_2x,
    input  wire reset_phy_clk_1x_n,
    input  wire [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] ctl_wdata,
    input  wire [MEM_IF_DM_WIDTH * DWIDTH_RATIO - 1 : 0] ctl_dm,
    input  wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_wdata_valid,
    input  wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_dqs_burst,
    output reg  [MEM_IF_DWIDTH - 1 : 0] wdp_wdata_h,
    output reg  [MEM_IF_DWIDTH - 1 : 0] wdp_wdata_l,
    output reg  [MEM_IF_DM_WIDTH - 1 : 0] wdp_dm_h,
    output reg  [MEM_IF_DM_WIDTH - 1 : 0] wdp_dm_l,
    output reg  [MEM_IF_DQS_WIDTH - 1 : 0] wdp_wdata_oe,
    output reg  [MEM_IF_DQS_WIDTH - 1 : 0] wdp_dqs_oe
);

// half rate: the four memory beats of a controller clock leave in two write clocks
reg [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] wdata_r;
reg [MEM_IF_DM_WIDTH * DWIDTH_RATIO - 1 : 0] dm_r;
reg [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] wdata_valid_r;
reg [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] dqs_burst_r;
reg second_half;

always @(posedge phy_clk_1x) begin
    wdata_r       <= ctl_wdata;
    dm_r          <= ctl_dm;
    wdata_valid_r <= ctl_wdata_valid;
    dqs_burst_r   <= ctl_dqs_burst;
end

always @(posedge write_clk_2x or negedge reset_phy_clk_1x_n)
    if (!reset_phy_clk_1x_n) begin
        second_half  <= 1'b0;
        wdp_wdata_h  <= {MEM_IF_DWIDTH{1'b0}};
        wdp_wdata_l  <= {MEM_IF_DWIDTH{1'b0}};
        wdp_dm_h     <= {MEM_IF_DM_WIDTH{1'b0}};
        wdp_dm_l     <= {MEM_IF_DM_WIDTH{1'b0}};
        wdp_wdata_oe <= {MEM_IF_DQS_WIDTH{1'b0}};
        wdp_dqs_oe   <= {MEM_IF_DQS_WIDTH{1'b0}};
    end else begin
        second_half  <= ~second_half;
        {wdp_wdata_l, wdp_wdata_h} <= second_half ? wdata_r >> (2 * MEM_IF_DWIDTH) : wdata_r;
        {wdp_dm_l, wdp_dm_h}       <= second_half ? dm_r >> (2 * MEM_IF_DM_WIDTH) : dm_r;
        wdp_wdata_oe <= second_half ? wdata_valid_r >> MEM_IF_DQS_WIDTH : wdata_valid_r;
        wdp_dqs_oe   <= second_half ? dqs_burst_r >> MEM_IF_DQS_WIDTH : dqs_burst_r;
    end

endmodule
