// ALTMEMPHY dp_io: the DQ, DQS and DM pads.
module ${WrapperName}_alt_mem_phy_dp_io #(
    parameter MEM_IF_DWIDTH         = $IModule.getValueString("mem_if_dwidth"),
    parameter MEM_IF_DM_WIDTH       = $IModule.getValueString("mem_if_dm_width"),
    parameter MEM_IF_DQS_WIDTH      = $IModule.getValueString("mem_if_dqs_width"),
    parameter MEM_IF_DQ_PER_DQS     = $IModule.getValueString("mem_if_dq_per_dqs"),
    parameter DQS_DELAY_CTL_WIDTH   = $IModule.getValueString("dqs_delay_ctl_width"),
    parameter DLL_EXPORT_IMPORT     = "$IModule.getValueString("dll_export_import")",
    parameter DQS_PHASE_SETTING     = $IModule.getValueString("dqs_phase_setting")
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
    input  wire [MEM_IF_DQS_WIDTH - 1 : 0] poa_postamble_en,
    input  wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_delay_ctrl_import,
    output wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_delay_ctrl_export,
    inout  wire [MEM_IF_DWIDTH - 1 : 0] mem_dq,
    inout  wire [MEM_IF_DQS_WIDTH - 1 : 0] mem_dqs,
    inout  wire [MEM_IF_DQS_WIDTH - 1 : 0] mem_dqsn,
    output wire [MEM_IF_DM_WIDTH - 1 : 0] mem_dm,
    output wire [MEM_IF_DWIDTH - 1 : 0] mem_d,
    output wire [MEM_IF_DWIDTH - 1 : 0] dio_rdata_h,
    output wire [MEM_IF_DWIDTH - 1 : 0] dio_rdata_l
);

// DQS delay setting: this PHY's own DLL setting (exported for sharing), or one imported from a shared DLL
wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dll_delayctrlout = DQS_PHASE_SETTING;
wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_delay_ctrl =
    ((DLL_EXPORT_IMPORT == "IMPORT") ? dqs_delay_ctrl_import : dll_delayctrlout);

assign dqs_delay_ctrl_export = dll_delayctrlout;

// pads: DQS outputs, DQ outputs and inputs per DQS group, DM outputs
genvar i, j;
generate
    for (i = 0; i < MEM_IF_DQS_WIDTH; i = i + 1) begin : dqs
        bufif1 dqs_obuf (mem_dqs[i], write_clk_2x, wdp_dqs_oe[i]);
        notif1 dqsn_obuf (mem_dqsn[i], write_clk_2x, wdp_dqs_oe[i]);
    end
    for (i = 0; i < MEM_IF_DQS_WIDTH; i = i + 1) begin : dqs_group
        wire capture_clk = mem_dqs[i] & poa_postamble_en[i];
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
