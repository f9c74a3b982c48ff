// ALTMEMPHY oct_delay: turns the on-chip termination off around writes, a few clocks after the data.
module ${WrapperName}_alt_mem_phy_oct_delay #(
    parameter OCT_DELAY_DEPTH       = 2
) (
    input  wire phy_clk_1x,
    input  wire reset_phy_clk_1x_n,
    input  wire wdata_oe,
    output wire oct_en
);

reg [OCT_DELAY_DEPTH : 0] oe_pipe;

always @(posedge phy_clk_1x or negedge reset_phy_clk_1x_n)
    if (!reset_phy_clk_1x_n)
        oe_pipe <= {(OCT_DELAY_DEPTH + 1){1'b0}};
    else
        oe_pipe <= {oe_pipe, wdata_oe};

// termination stays on while no write is on the bus
assign oct_en = ~(|oe_pipe);

endmodule
