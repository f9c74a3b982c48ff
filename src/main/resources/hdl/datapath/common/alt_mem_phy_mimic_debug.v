// ALTMEMPHY mimic_debug: keeps the latest mimic samples for debugging.
module ${WrapperName}_alt_mem_phy_mimic_debug #(
    parameter NUM_DEBUG_SAMPLES_TO_STORE= $IModule.getValueString("num_debug_samples_to_store")
) (
    input  wire measure_clk_1x,
    input  wire reset_measure_clk_1x_n,
    input  wire mmc_seq_done,
    input  wire mmc_seq_value,
    output reg  [NUM_DEBUG_SAMPLES_TO_STORE - 1 : 0] mimic_samples
);

always @(posedge measure_clk_1x or negedge reset_measure_clk_1x_n)
    if (!reset_measure_clk_1x_n)
        mimic_samples <= {NUM_DEBUG_SAMPLES_TO_STORE{1'b0}};
    else if (mmc_seq_done)
        mimic_samples <= {mimic_samples, mmc_seq_value};

endmodule
