// ALTMEMPHY ac: one registered output pin per address or command bit.
module ${WrapperName}_alt_mem_phy_ac #(
    parameter POWER_UP_HIGH         = 1,
    parameter MEM_IF_AC_WIDTH       = 1,
    parameter DWIDTH_RATIO          = $IModule.getValueString("dwidth_ratio")
) (
    input  wire clk_1x,
    input  wire reset_1x_n,
    input  wire [MEM_IF_AC_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_ac,
    output wire [MEM_IF_AC_WIDTH - 1 : 0] mem_ac
);

reg [MEM_IF_AC_WIDTH - 1 : 0] addr_pin;

always @(posedge clk_1x or negedge reset_1x_n)
    if (!reset_1x_n)
        addr_pin <= POWER_UP_HIGH ? {MEM_IF_AC_WIDTH{1'b1}} : {MEM_IF_AC_WIDTH{1'b0}};
    else
        addr_pin <= ctl_ac[MEM_IF_AC_WIDTH - 1 : 0];

assign mem_ac = addr_pin;

endmodule
