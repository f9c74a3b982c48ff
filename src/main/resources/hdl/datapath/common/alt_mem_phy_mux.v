// ALTMEMPHY mux: the sequencer drives the memory while it calibrates, the controller afterwards.
module ${WrapperName}_alt_mem_phy_mux #(
    parameter CMD_BUS_WIDTH         = 1
) (
    input  wire seq_mux_sel,
    input  wire [CMD_BUS_WIDTH - 1 : 0] ctl_cmd_bus,
    input  wire [CMD_BUS_WIDTH - 1 : 0] seq_cmd_bus,
    output wire [CMD_BUS_WIDTH - 1 : 0] mux_cmd_bus
);

assign mux_cmd_bus = seq_mux_sel ? seq_cmd_bus : ctl_cmd_bus;

endmodule
