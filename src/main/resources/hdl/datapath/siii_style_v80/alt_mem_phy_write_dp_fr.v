// ALTMEMPHY write_dp_fr: full-rate write datapath: controller write data to the DDR output registers.
module ${WrapperName}_alt_mem_phy_write_dp_fr #(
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

// full rate: both memory beats of a clock go straight to the DDR outputs
always @(posedge write_clk_2x or negedge reset_phy_clk_1x_n)
    if (!reset_phy_clk_1x_n) begin
        wdp_wdata_h  <= {MEM_IF_DWIDTH{1'b0}};
        wdp_wdata_l  <= {MEM_IF_DWIDTH{1'b0}};
        wdp_dm_h     <= {MEM_IF_DM_WIDTH{1'b0}};
        wdp_dm_l     <= {MEM_IF_DM_WIDTH{1'b0}};
        wdp_wdata_oe <= {MEM_IF_DQS_WIDTH{1'b0}};
        wdp_dqs_oe   <= {MEM_IF_DQS_WIDTH{1'b0}};
    end else begin
        wdp_wdata_h  <= ctl_wdata[MEM_IF_DWIDTH - 1 : 0];
        wdp_wdata_l  <= ctl_wdata[2 * MEM_IF_DWIDTH - 1 : MEM_IF_DWIDTH];
        wdp_dm_h     <= ctl_dm[MEM_IF_DM_WIDTH - 1 : 0];
        wdp_dm_l     <= ctl_dm[2 * MEM_IF_DM_WIDTH - 1 : MEM_IF_DM_WIDTH];
        wdp_wdata_oe <= ctl_wdata_valid;
        wdp_dqs_oe   <= ctl_dqs_burst;
    end

endmodule
