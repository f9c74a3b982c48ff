// ALTMEMPHY mimic: samples the fed-back memory clock for the sequencer's voltage and temperature tracking.
module ${WrapperName}_alt_mem_phy_mimic #(
    parameter NUM_MIMIC_SAMPLE_CYCLES= $IModule.getValueString("num_mimic_sample_cycles")
) (
    input  wire measure_clk_1x,
    input  wire reset_measure_clk_1x_n,
    input  wire mimic_data_in,
    input  wire seq_mmc_start,
    output reg  mmc_seq_done,
    output reg  mmc_seq_value
);

reg [1 : 0] mimic_data_in_metastable;
reg [7 : 0] sample_count;

always @(posedge measure_clk_1x or negedge reset_measure_clk_1x_n)
    if (!reset_measure_clk_1x_n) begin
        mimic_data_in_metastable <= 2'b00;
        sample_count             <= 8'd0;
        mmc_seq_done             <= 1'b0;
        mmc_seq_value            <= 1'b0;
    end else begin
        mimic_data_in_metastable <= {mimic_data_in_metastable[0], mimic_data_in};
        mmc_seq_done             <= 1'b0;
        if (seq_mmc_start)
            sample_count <= 8'd0;
        else if (sample_count < NUM_MIMIC_SAMPLE_CYCLES) begin
            sample_count <= sample_count + 8'd1;
            if (sample_count == NUM_MIMIC_SAMPLE_CYCLES - 1) begin
                mmc_seq_done  <= 1'b1;
                mmc_seq_value <= mimic_data_in_metastable[1];
            end
        end
    end

endmodule
