// ALTMEMPHY reset_pipe: releases a reset synchronously to its clock, PIPE_DEPTH clocks after pre_clear.
module ${WrapperName}_alt_mem_phy_reset_pipe #(
    parameter PIPE_DEPTH            = 2
) (
    input  wire clock,
    input  wire pre_clear,
    output wire reset_out
);

reg [PIPE_DEPTH - 1 : 0] ams_pipe;

always @(posedge clock or negedge pre_clear)
    if (!pre_clear)
        ams_pipe <= {PIPE_DEPTH{1'b0}};
    else
        ams_pipe <= {ams_pipe, 1'b1};

assign reset_out = ams_pipe[PIPE_DEPTH - 1];

endmodule
