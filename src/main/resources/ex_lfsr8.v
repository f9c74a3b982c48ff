// 8-bit linear feedback shift register of the ${WrapperName} example driver: the pseudo-random test data of one
// byte lane, starting from seed, reloadable from ldata, stepping while enabled and not paused.

`timescale 1 ps / 1 ps

module ${WrapperName}_ex_lfsr8 (
    clk,
    reset_n,
    enable,
    pause,
    load,
    data,
    ldata
);
    parameter seed = 32;
    input  clk;
    input  reset_n;
    input  enable;
    input  pause;
    input  load;
    output [7 : 0] data;
    input  [7 : 0] ldata;

    reg [7 : 0] lfsr_data;

    assign data = lfsr_data;

    always @(posedge clk or negedge reset_n)
    begin
        if (!reset_n)
            lfsr_data <= seed;
        else if (load)
            lfsr_data <= ldata;
        else if (enable && !pause)
            lfsr_data <= {lfsr_data[6 : 0], lfsr_data[7] ^ lfsr_data[5] ^ lfsr_data[4] ^ lfsr_data[3]};
    end

endmodule
