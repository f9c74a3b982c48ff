// ALTMEMPHY mux: turns local interface requests into memory commands and gives the memory to the
// sequencer while it calibrates.
module ${WrapperName}_alt_mem_phy_mux #(
    parameter CMD_BUS_WIDTH         = 1,
    parameter DWIDTH_RATIO          = $IModule.getValueString("dwidth_ratio"),
    parameter LOCAL_IF_AWIDTH       = $IModule.getValueString("local_if_awidth"),
    parameter LOCAL_IF_DWIDTH       = $IModule.getValueString("local_if_dwidth"),
    parameter LOCAL_BURST_LEN_BITS  = $IModule.getValueString("local_burst_len_bits"),
    parameter MEM_IF_BE_WIDTH       = $IModule.getValueString("mem_if_be_width"),
    parameter MEM_IF_ADDR_WIDTH     = $IModule.getValueString("mem_if_rowaddr_width"),
    parameter MEM_IF_BANKADDR_WIDTH = $IModule.getValueString("mem_if_bankaddr_width"),
    parameter MEM_IF_CS_WIDTH       = $IModule.getValueString("mem_if_cs_width"),
    parameter MEM_IF_DWIDTH         = $IModule.getValueString("mem_if_dwidth"),
    parameter MEM_IF_DM_WIDTH       = $IModule.getValueString("mem_if_dm_width"),
    parameter MEM_IF_DQS_WIDTH      = $IModule.getValueString("mem_if_dqs_width")
) (
    input  wire phy_clk_1x,
    input  wire reset_phy_clk_1x_n,
    input  wire seq_mux_sel,
    input  wire ctl_cal_success,
    input  wire [CMD_BUS_WIDTH - 1 : 0] seq_cmd_bus,
    output wire [CMD_BUS_WIDTH - 1 : 0] mux_cmd_bus,
    input  wire [LOCAL_IF_DWIDTH - 1 : 0] ctl_rdata,
    input  wire [LOCAL_IF_AWIDTH - 1 : 0] local_address,
    input  wire local_read_req,
    input  wire local_write_req,
    input  wire local_burstbegin,
    input  wire [LOCAL_BURST_LEN_BITS - 1 : 0] local_size,
    input  wire [LOCAL_IF_DWIDTH - 1 : 0] local_wdata,
    input  wire [MEM_IF_BE_WIDTH - 1 : 0] local_be,
    output wire local_ready,
    output wire [LOCAL_IF_DWIDTH - 1 : 0] local_rdata,
    output reg  local_rdata_valid,
    output wire local_wdata_req,
    output wire local_init_done
);

localparam H = DWIDTH_RATIO / 2;

wire rd = local_read_req & local_ready;
wire wr = local_write_req & local_ready;

// the request as a command bus, laid out as the controller's (AFI) one
wire [MEM_IF_ADDR_WIDTH * H - 1 : 0] usr_addr = local_address;
wire [MEM_IF_BANKADDR_WIDTH * H - 1 : 0] usr_ba = local_address >> MEM_IF_ADDR_WIDTH;
wire [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] usr_wdata = local_wdata;
wire [MEM_IF_DM_WIDTH * DWIDTH_RATIO - 1 : 0] usr_dm = ~local_be;
wire [CMD_BUS_WIDTH - 1 : 0] usr_cmd_bus = {
    usr_addr, usr_ba,
    {(MEM_IF_CS_WIDTH * H){~(rd | wr)}},    // cs_n
    {(MEM_IF_CS_WIDTH * H){1'b1}},          // cke
    {(MEM_IF_CS_WIDTH * H){wr}},            // odt
    {H{1'b1}}, {H{~(rd | wr)}}, {H{~wr}},   // ras_n, cas_n, we_n
    {H{1'b1}},                              // rst_n
    {(MEM_IF_DQS_WIDTH * H){wr}},           // dqs_burst
    {(MEM_IF_DQS_WIDTH * H){wr}},           // wdata_valid
    usr_wdata, usr_dm,
    {(MEM_IF_DQS_WIDTH * H){rd}}            // doing_rd
};

assign mux_cmd_bus     = seq_mux_sel ? seq_cmd_bus : usr_cmd_bus;
assign local_ready     = ctl_cal_success & ~seq_mux_sel;
assign local_wdata_req = wr;
assign local_init_done = ctl_cal_success;
assign local_rdata     = ctl_rdata;

reg [3 : 0] rd_pipe;

always @(posedge phy_clk_1x or negedge reset_phy_clk_1x_n)
    if (!reset_phy_clk_1x_n) begin
        rd_pipe           <= 4'b0;
        local_rdata_valid <= 1'b0;
    end else begin
        rd_pipe           <= {rd_pipe, rd};
        local_rdata_valid <= rd_pipe[3];
    end

endmodule
