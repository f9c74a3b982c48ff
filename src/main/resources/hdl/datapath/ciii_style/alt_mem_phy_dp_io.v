// ALTMEMPHY dp_io: the DQ, DQS and DM pads.
// #mw_insert_dq_group_assignments()
module ${WrapperName}_alt_mem_phy_dp_io #(
    parameter MEM_IF_DWIDTH         = $IModule.getValueString("mem_if_dwidth"),
    parameter MEM_IF_DM_WIDTH       = $IModule.getValueString("mem_if_dm_width"),
    parameter MEM_IF_DQS_WIDTH      = $IModule.getValueString("mem_if_dqs_width"),
    parameter MEM_IF_DQ_PER_DQS     = $IModule.getValueString("mem_if_dq_per_dqs")
) (
    input  wire phy_clk_1x,
    input  wire write_clk_2x,
    input  wire resync_clk_2x,
    input  wire reset_phy_clk_1x_n,
    input  wire [MEM_IF_DWIDTH - 1 : 0] wdp_wdata_h,
    input  wire [MEM_IF_DWIDTH - 1 : 0] wdp_wdata_l,
    input  wire [MEM_IF_DM_WIDTH - 1 : 0] wdp_dm_h,
    input  wire [MEM_IF_DM_WIDTH - 1 : 0] wdp_dm_l,
    input  wire [MEM_IF_DQS_WIDTH - 1 : 0] wdp_wdata_oe,
    input  wire [MEM_IF_DQS_WIDTH - 1 : 0] wdp_dqs_oe,
    inout  wire [MEM_IF_DWIDTH - 1 : 0] mem_dq,
    inout  wire [MEM_IF_DQS_WIDTH - 1 : 0] mem_dqs,
    inout  wire [MEM_IF_DQS_WIDTH - 1 : 0] mem_dqsn,
    output wire [MEM_IF_DM_WIDTH - 1 : 0] mem_dm,
    output wire [MEM_IF_DWIDTH - 1 : 0] mem_d,
    output wire [MEM_IF_DWIDTH - 1 : 0] dio_rdata_h,
    output wire [MEM_IF_DWIDTH - 1 : 0] dio_rdata_l
);

// pads: DQS outputs, DQ outputs and inputs per DQS group, DM outputs
genvar i, j;
generate
    for (i = 0; i < MEM_IF_DQS_WIDTH; i = i + 1) begin : dqs
        bufif1 dqs_obuf (mem_dqs[i], write_clk_2x, wdp_dqs_oe[i]);
        notif1 dqsn_obuf (mem_dqsn[i], write_clk_2x, wdp_dqs_oe[i]);
    end
    for (i = 0; i < MEM_IF_DQS_WIDTH; i = i + 1) begin : dqs_group
        wire capture_clk = resync_clk_2x;
        for (j = 0; j < MEM_IF_DQ_PER_DQS; j = j + 1) begin : dq
            wire dq_in;
            reg  rdata_h_r;
            reg  rdata_l_r;
            bufif1 dq_obuf (mem_dq[i * MEM_IF_DQ_PER_DQS + j],
                write_clk_2x ? wdp_wdata_h[i * MEM_IF_DQ_PER_DQS + j] : wdp_wdata_l[i * MEM_IF_DQ_PER_DQS + j],
                wdp_wdata_oe[i]);
            buf dq_ibuf (dq_in, mem_dq[i * MEM_IF_DQ_PER_DQS + j]);
            always @(posedge capture_clk) rdata_h_r <= dq_in;
            always @(negedge capture_clk) rdata_l_r <= dq_in;
            assign dio_rdata_h[i * MEM_IF_DQ_PER_DQS + j] = rdata_h_r;
            assign dio_rdata_l[i * MEM_IF_DQ_PER_DQS + j] = rdata_l_r;
        end
    end
    for (i = 0; i < MEM_IF_DM_WIDTH; i = i + 1) begin : dm
        bufif1 dm_obuf (mem_dm[i], write_clk_2x ? wdp_dm_h[i] : wdp_dm_l[i],
            wdp_wdata_oe[i * MEM_IF_DQS_WIDTH / MEM_IF_DM_WIDTH]);
    end
endgenerate

// QDRII write data
assign mem_d = write_clk_2x ? wdp_wdata_h : wdp_wdata_l;

endmodule
