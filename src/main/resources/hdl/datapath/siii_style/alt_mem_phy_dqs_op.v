// ALTMEMPHY dqs_op: the DQS and DQS# output pads of one DQS group.
module ${WrapperName}_alt_mem_phy_dqs_op (
    input  wire write_clk_2x,
    input  wire dqs_oe,
    inout  wire mem_dqs,
    inout  wire mem_dqsn
);

bufif1 dqs_obuf (mem_dqs, write_clk_2x, dqs_oe);
notif1 dqsn_obuf (mem_dqsn, write_clk_2x, dqs_oe);

endmodule
