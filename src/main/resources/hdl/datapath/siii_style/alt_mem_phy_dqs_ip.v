// ALTMEMPHY dqs_ip: the DQS input of one DQS group: the delayed, postamble-gated capture clock.
module ${WrapperName}_alt_mem_phy_dqs_ip #(
    parameter DQS_DELAY_CTL_WIDTH   = $IModule.getValueString("dqs_delay_ctl_width")
) (
    input  wire mem_dqs,
    input  wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_delay_ctrl,
    input  wire postamble_en,
    output wire dqs_capture_clk
);

// the DQS delay chain (set by dqs_delay_ctrl) is the pad's own; the shell passes DQS through
assign dqs_capture_clk = mem_dqs & postamble_en;

endmodule
