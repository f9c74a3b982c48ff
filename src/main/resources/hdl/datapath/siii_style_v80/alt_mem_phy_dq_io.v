// ALTMEMPHY dq_io: the DQ pads of one DQS group: DDR outputs, DQS-clocked DDR inputs, termination.
module ${WrapperName}_alt_mem_phy_dq_io #(
    parameter DQ_WIDTH              = $IModule.getValueString("mem_if_dq_per_dqs")
) (
    input  wire write_clk_2x,
    input  wire capture_clk,
    input  wire oct_en,
    input  wire [`OCT_CTL_WIDTH - 1 : 0] oct_ctl_rs_value,
    input  wire [`OCT_CTL_WIDTH - 1 : 0] oct_ctl_rt_value,
    input  wire [DQ_WIDTH - 1 : 0] wdata_h,
    input  wire [DQ_WIDTH - 1 : 0] wdata_l,
    input  wire wdata_oe,
    inout  wire [DQ_WIDTH - 1 : 0] mem_dq,
    output reg  [DQ_WIDTH - 1 : 0] rdata_h,
    output reg  [DQ_WIDTH - 1 : 0] rdata_l
);

genvar j;
generate
    for (j = 0; j < DQ_WIDTH; j = j + 1) begin : dq_pad
        bufif1 dq_obuf (mem_dq[j], write_clk_2x ? wdata_h[j] : wdata_l[j], wdata_oe & ~oct_en);
    end
endgenerate

always @(posedge capture_clk) rdata_h <= mem_dq;
always @(negedge capture_clk) rdata_l <= mem_dq;

endmodule
