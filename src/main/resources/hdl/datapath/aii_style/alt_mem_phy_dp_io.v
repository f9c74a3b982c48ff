// ALTMEMPHY dp_io: the DQ, DQS and DM pads, through the DQ/DQS clearbox.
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

// one DQ/DQS clearbox (${WrapperName}_alt_mem_phy_dq_dqs) per DQS group
genvar i;
generate
    for (i = 0; i < MEM_IF_DQS_WIDTH; i = i + 1) begin : dqs_group
        ${WrapperName}_alt_mem_phy_dq_dqs dq_dqs (
            .bidir_dq_io(mem_dq[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
            .bidir_dq_oe_in({MEM_IF_DQ_PER_DQS{wdp_wdata_oe[i]}}),
            .bidir_dq_output_data_in_high(wdp_wdata_h[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
            .bidir_dq_output_data_in_low(wdp_wdata_l[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
            .bidir_dq_input_data_out_high(dio_rdata_h[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
            .bidir_dq_input_data_out_low(dio_rdata_l[i * MEM_IF_DQ_PER_DQS +: MEM_IF_DQ_PER_DQS]),
#if($IModule.getValueString("mem_if_dm_pins_en") == "Yes")
            .output_dq_io(mem_dm[i]),
            .output_dq_oe_in(wdp_wdata_oe[i]),
            .output_dq_output_data_in_high(wdp_dm_h[i]),
            .output_dq_output_data_in_low(wdp_dm_l[i]),
#end
            .dqs_io(mem_dqs[i]),
#if($IModule.getValueString("mem_if_dqsn_en") == "true")
            .dqsn_io(mem_dqsn[i]),
#end
            .dqs_oe_in(wdp_dqs_oe[i]),
            .dqs_output_data_in_high(1'b1),
            .dqs_output_data_in_low(1'b0),
            .dqs_enable_ctrl_in(poa_postamble_en[i]),
            .dqs_enable_ctrl_clk(resync_clk_2x),
            .dq_output_reg_clk(write_clk_2x),
            .dqs_output_reg_clk(write_clk_2x),
            .dq_input_reg_clk(resync_clk_2x),
            .dll_delayctrlin(dqs_delay_ctrl)
        );
    end
endgenerate

// QDRII write data
assign mem_d = write_clk_2x ? wdp_wdata_h : wdp_wdata_l;

endmodule
