// ALTMEMPHY delay: a WIDTH bit signal delayed by DEPTH clocks.
module ${WrapperName}_alt_mem_phy_delay #(
    parameter WIDTH                 = 1,
    parameter DEPTH                 = 1
) (
    input  wire clk,
    input  wire reset_n,
    input  wire [WIDTH - 1 : 0] d,
    output wire [WIDTH - 1 : 0] q
);

reg [WIDTH * DEPTH - 1 : 0] pipe;

always @(posedge clk or negedge reset_n)
    if (!reset_n)
        pipe <= {(WIDTH * DEPTH){1'b0}};
    else
        pipe <= {pipe, d};

assign q = pipe[WIDTH * DEPTH - 1 -: WIDTH];

endmodule
