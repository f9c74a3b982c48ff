// ALTMEMPHY dp_io: the DQ, DQS and DM pads of each DQS group.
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
    input  wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_offset_delay_ctrl,
    input  wire [`OCT_CTL_WIDTH - 1 : 0] oct_ctl_rs_value,
    input  wire [`OCT_CTL_WIDTH - 1 : 0] oct_ctl_rt_value,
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
    ((DLL_EXPORT_IMPORT == "IMPORT") ? dqs_delay_ctrl_import : dll_delayctrlout) + dqs_offset_delay_ctrl;

assign dqs_delay_ctrl_export = dll_delayctrlout;

localparam DM_PER_DQS = MEM_IF_DM_WIDTH / MEM_IF_DQS_WIDTH;

wire oct_en;

${WrapperName}_alt_mem_phy_oct_delay oct_dly (
    .phy_clk_1x(phy_clk_1x), .reset_phy_clk_1x_n(reset_phy_clk_1x_n), .wdata_oe(|wdp_wdata_oe), .oct_en(oct_en));

// one DQS output, DQS input, DQ and DM block per DQS group
genvar i;
generate
    for (i = 0; i < MEM_IF_DQS_WIDTH; i = i + 1) begin : dqs_group
        wire dqs_capture_clk;

        ${WrapperName}_alt_mem_phy_dqs_op dqs_op (
            .write_clk_2x(write_clk_2x), .dqs_oe(wdp_dqs_oe[i]), .mem_dqs(mem_dqs[i]), .mem_dqsn(mem_dqsn[i]));
        ${WrapperName}_alt_mem_phy_dqs_ip dqs_ip (
            .mem_dqs(mem_dqs[i]), .dqs_delay_ctrl(dqs_delay_ctrl), .postamble_en(poa_postamble_en[i]),
            .dqs_capture_clk(dqs_capture_clk));
        ${WrapperName}_alt_mem_phy_dq_io dq (
            .write_clk_2x(write_clk_2x), .capture_clk(dqs_capture_clk), .oct_en(oct_en),
            .oct_ctl_rs_value(oct_ctl_rs_value), .oct_ctl_rt_value(oct_ctl_rt_value),
            .wdata_h(wdp_wdata_h[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
            .wdata_l(wdp_wdata_l[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
            .wdata_oe(wdp_wdata_oe[i]),
            .mem_dq(mem_dq[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
            .rdata_h(dio_rdata_h[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
            .rdata_l(dio_rdata_l[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]));
        ${WrapperName}_alt_mem_phy_dm #(.DM_WIDTH(DM_PER_DQS)) dm_gen (
            .write_clk_2x(write_clk_2x), .dm_h(wdp_dm_h[i * DM_PER_DQS +: DM_PER_DQS]),
            .dm_l(wdp_dm_l[i * DM_PER_DQS +: DM_PER_DQS]), .mem_dm(mem_dm[i * DM_PER_DQS +: DM_PER_DQS]));
    end
endgenerate

// QDRII write data
assign mem_d = write_clk_2x ? wdp_wdata_h : wdp_wdata_l;

endmodule
