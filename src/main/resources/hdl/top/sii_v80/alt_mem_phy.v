// ALTMEMPHY top level with the local interface, Stratix II series.
// One port declaration per line: NewPhyModel reads the ports of the PHY from these lines.

`timescale 1 ps / 1 ps
`include "alt_mem_phy_defines.v"

module ${WrapperName}_alt_mem_phy (
    pll_ref_clk,
    global_reset_n,
    soft_reset_n,
    reset_request_n,
    phy_clk,
    reset_phy_clk_n,
    aux_half_rate_clk,
    aux_full_rate_clk,
    dll_reference_clk,
    dqs_delay_ctrl_export,
    dqs_delay_ctrl_import,
    pll_reconfig_enable,
    pll_reconfig_busy,
    pll_reconfig_clk,
    pll_reconfig_reset,
    pll_reconfig_write_param,
    pll_reconfig_read_param,
    pll_reconfig,
    pll_reconfig_counter_type,
    pll_reconfig_counter_param,
    pll_reconfig_soft_reset_en_n,
    pll_reconfig_data_out,
    pll_reconfig_data_in,
    local_address,
    local_read_req,
    local_write_req,
    local_burstbegin,
    local_size,
    local_wdata,
    local_be,
    local_ready,
    local_rdata,
    local_rdata_valid,
    local_wdata_req,
    local_init_done,
    mem_clk,
    mem_clk_n,
    mem_addr,
    mem_ba,
    mem_cs_n,
    mem_cke,
    mem_odt,
    mem_ras_n,
    mem_cas_n,
    mem_we_n,
    mem_reset_n,
    mem_dq,
    mem_dqs,
    mem_dqsn,
    mem_dm,
    mem_d,
    mem_doff_n,
    mem_rps_n,
    mem_wps_n
);

parameter LOCAL_IF_AWIDTH          = $IModule.getValueString("local_if_awidth");
parameter LOCAL_IF_DWIDTH          = $IModule.getValueString("local_if_dwidth");
parameter LOCAL_BURST_LEN_BITS     = $IModule.getValueString("local_burst_len_bits");
parameter MEM_IF_BE_WIDTH          = $IModule.getValueString("mem_if_be_width");
parameter MEM_IF_DWIDTH            = $IModule.getValueString("mem_if_dwidth");
parameter MEM_IF_ROWADDR_WIDTH     = $IModule.getValueString("mem_if_rowaddr_width");
parameter MEM_IF_BANKADDR_WIDTH    = $IModule.getValueString("mem_if_bankaddr_width");
parameter MEM_IF_CS_WIDTH          = $IModule.getValueString("mem_if_cs_width");
parameter MEM_IF_DM_WIDTH          = $IModule.getValueString("mem_if_dm_width");
parameter MEM_IF_DQS_WIDTH         = $IModule.getValueString("mem_if_dqs_width");
parameter MEM_IF_CLK_PAIR_COUNT    = $IModule.getValueString("mem_if_clk_pair_count");
parameter DQS_DELAY_CTL_WIDTH      = $IModule.getValueString("dqs_delay_ctl_width");
parameter PLL_RECONFIG_DATA_SIZE   = $IModule.getValueString("pll_reconfig_data_size");

// clocks and resets
input  wire pll_ref_clk;
input  wire global_reset_n;
input  wire soft_reset_n;
output wire reset_request_n;
output wire phy_clk;
output wire reset_phy_clk_n;
output wire aux_half_rate_clk;
output wire aux_full_rate_clk;

// DLL, OCT and PLL reconfiguration (Stratix II series)
output wire dll_reference_clk;
output wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_delay_ctrl_export;
input  wire [DQS_DELAY_CTL_WIDTH - 1 : 0] dqs_delay_ctrl_import;
input  wire pll_reconfig_enable;
output wire pll_reconfig_busy;
output wire pll_reconfig_clk;
output wire pll_reconfig_reset;
input  wire pll_reconfig_write_param;
input  wire pll_reconfig_read_param;
input  wire pll_reconfig;
input  wire [`PLL_COUNTER_TYPE_WIDTH - 1 : 0] pll_reconfig_counter_type;
input  wire [`PLL_COUNTER_PARAM_WIDTH - 1 : 0] pll_reconfig_counter_param;
input  wire pll_reconfig_soft_reset_en_n;
output wire [PLL_RECONFIG_DATA_SIZE - 1 : 0] pll_reconfig_data_out;
input  wire [PLL_RECONFIG_DATA_SIZE - 1 : 0] pll_reconfig_data_in;

// controller side: local interface
input  wire [LOCAL_IF_AWIDTH - 1 : 0] local_address;
input  wire local_read_req;
input  wire local_write_req;
input  wire local_burstbegin;
input  wire [LOCAL_BURST_LEN_BITS - 1 : 0] local_size;
input  wire [LOCAL_IF_DWIDTH - 1 : 0] local_wdata;
input  wire [MEM_IF_BE_WIDTH - 1 : 0] local_be;
output wire local_ready;
output wire [LOCAL_IF_DWIDTH - 1 : 0] local_rdata;
output wire local_rdata_valid;
output wire local_wdata_req;
output wire local_init_done;

// memory side
inout  wire [MEM_IF_CLK_PAIR_COUNT - 1 : 0] mem_clk;
inout  wire [MEM_IF_CLK_PAIR_COUNT - 1 : 0] mem_clk_n;
output wire [MEM_IF_ROWADDR_WIDTH - 1 : 0] mem_addr;
output wire [MEM_IF_BANKADDR_WIDTH - 1 : 0] mem_ba;
output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_cs_n;
output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_cke;
output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_odt;
output wire mem_ras_n;
output wire mem_cas_n;
output wire mem_we_n;
output wire mem_reset_n;
inout  wire [MEM_IF_DWIDTH - 1 : 0] mem_dq;
inout  wire [MEM_IF_DQS_WIDTH - 1 : 0] mem_dqs;
inout  wire [MEM_IF_DQS_WIDTH - 1 : 0] mem_dqsn;
output wire [MEM_IF_DM_WIDTH - 1 : 0] mem_dm;
output wire [MEM_IF_DWIDTH - 1 : 0] mem_d;
output wire mem_doff_n;
output wire mem_rps_n;
output wire mem_wps_n;

// ---- structure: clocks and resets, command path, write and read datapaths, sequencer

localparam DWIDTH_RATIO      = $IModule.getValueString("dwidth_ratio");
localparam CLOCK_INDEX_WIDTH = $IModule.getValueString("clock_index_width");
localparam CMD_BUS_WIDTH     = (MEM_IF_ROWADDR_WIDTH + MEM_IF_BANKADDR_WIDTH + 3 * MEM_IF_CS_WIDTH + 4 + 3 * MEM_IF_DQS_WIDTH)
                               * DWIDTH_RATIO / 2 + (MEM_IF_DWIDTH + MEM_IF_DM_WIDTH) * DWIDTH_RATIO;

wire phy_clk_1x;
wire mem_clk_2x;
wire write_clk_2x;
wire resync_clk_2x;
wire measure_clk_1x;
wire reset_phy_clk_1x_n;
wire reset_resync_clk_2x_n;
wire reset_measure_clk_1x_n;
wire seq_pll_inc_dec_n;
wire seq_pll_start_reconfig;
wire [CLOCK_INDEX_WIDTH - 1 : 0] seq_pll_select;
wire phs_shft_busy;
wire seq_mux_sel;
wire seq_mmc_start;
wire mmc_seq_done;
wire mmc_seq_value;
wire cal_success;
wire cal_fail;
wire [CMD_BUS_WIDTH - 1 : 0] seq_cmd_bus;
wire [CMD_BUS_WIDTH - 1 : 0] mux_cmd_bus;
wire [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] rdp_rdata;
wire [MEM_IF_ROWADDR_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] mux_addr;
wire [MEM_IF_BANKADDR_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] mux_ba;
wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] mux_cs_n;
wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] mux_cke;
wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] mux_odt;
wire [DWIDTH_RATIO / 2 - 1 : 0] mux_ras_n;
wire [DWIDTH_RATIO / 2 - 1 : 0] mux_cas_n;
wire [DWIDTH_RATIO / 2 - 1 : 0] mux_we_n;
wire [DWIDTH_RATIO / 2 - 1 : 0] mux_rst_n;
wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] mux_dqs_burst;
wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] mux_wdata_valid;
wire [MEM_IF_DWIDTH * DWIDTH_RATIO - 1 : 0] mux_wdata;
wire [MEM_IF_DM_WIDTH * DWIDTH_RATIO - 1 : 0] mux_dm;
wire [MEM_IF_DQS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] mux_doing_rd;
wire [MEM_IF_DWIDTH - 1 : 0] wdp_wdata_h;
wire [MEM_IF_DWIDTH - 1 : 0] wdp_wdata_l;
wire [MEM_IF_DM_WIDTH - 1 : 0] wdp_dm_h;
wire [MEM_IF_DM_WIDTH - 1 : 0] wdp_dm_l;
wire [MEM_IF_DQS_WIDTH - 1 : 0] wdp_wdata_oe;
wire [MEM_IF_DQS_WIDTH - 1 : 0] wdp_dqs_oe;
wire [MEM_IF_DWIDTH - 1 : 0] dio_rdata_h;
wire [MEM_IF_DWIDTH - 1 : 0] dio_rdata_l;
wire [MEM_IF_DQS_WIDTH - 1 : 0] poa_postamble_en;

assign phy_clk         = phy_clk_1x;
assign reset_phy_clk_n = reset_phy_clk_1x_n;
assign {mux_addr, mux_ba, mux_cs_n, mux_cke, mux_odt, mux_ras_n, mux_cas_n, mux_we_n, mux_rst_n, mux_dqs_burst, mux_wdata_valid, mux_wdata, mux_dm, mux_doing_rd} = mux_cmd_bus;

${WrapperName}_alt_mem_phy_clk_reset clk (
    .pll_ref_clk(pll_ref_clk), .global_reset_n(global_reset_n), .soft_reset_n(soft_reset_n),
    .phy_clk_1x(phy_clk_1x), .mem_clk_2x(mem_clk_2x), .write_clk_2x(write_clk_2x), .resync_clk_2x(resync_clk_2x),
    .measure_clk_1x(measure_clk_1x), .aux_half_rate_clk(aux_half_rate_clk), .aux_full_rate_clk(aux_full_rate_clk),
    .reset_phy_clk_1x_n(reset_phy_clk_1x_n), .reset_resync_clk_2x_n(reset_resync_clk_2x_n),
    .reset_measure_clk_1x_n(reset_measure_clk_1x_n), .reset_request_n(reset_request_n), .mem_clk(mem_clk),
    .mem_clk_n(mem_clk_n), .seq_pll_inc_dec_n(seq_pll_inc_dec_n), .seq_pll_start_reconfig(seq_pll_start_reconfig),
    .seq_pll_select(seq_pll_select), .phs_shft_busy(phs_shft_busy), .dll_reference_clk(dll_reference_clk),
    .pll_reconfig_enable(pll_reconfig_enable), .pll_reconfig_busy(pll_reconfig_busy),
    .pll_reconfig_clk(pll_reconfig_clk), .pll_reconfig_reset(pll_reconfig_reset),
    .pll_reconfig_write_param(pll_reconfig_write_param), .pll_reconfig_read_param(pll_reconfig_read_param),
    .pll_reconfig(pll_reconfig), .pll_reconfig_counter_type(pll_reconfig_counter_type),
    .pll_reconfig_counter_param(pll_reconfig_counter_param),
    .pll_reconfig_soft_reset_en_n(pll_reconfig_soft_reset_en_n), .pll_reconfig_data_out(pll_reconfig_data_out),
    .pll_reconfig_data_in(pll_reconfig_data_in)
);

${WrapperName}_alt_mem_phy_addr_cmd adc (
    .phy_clk_1x(phy_clk_1x), .reset_phy_clk_1x_n(reset_phy_clk_1x_n), .ctl_addr(mux_addr), .ctl_ba(mux_ba),
    .ctl_cs_n(mux_cs_n), .ctl_cke(mux_cke), .ctl_odt(mux_odt), .ctl_ras_n(mux_ras_n), .ctl_cas_n(mux_cas_n),
    .ctl_we_n(mux_we_n), .ctl_rst_n(mux_rst_n), .mem_addr(mem_addr), .mem_ba(mem_ba), .mem_cs_n(mem_cs_n),
    .mem_cke(mem_cke), .mem_odt(mem_odt), .mem_ras_n(mem_ras_n), .mem_cas_n(mem_cas_n), .mem_we_n(mem_we_n),
    .mem_reset_n(mem_reset_n), .mem_doff_n(mem_doff_n), .mem_rps_n(mem_rps_n), .mem_wps_n(mem_wps_n)
);

${WrapperName}_alt_mem_phy_mux #(.CMD_BUS_WIDTH(CMD_BUS_WIDTH)) mux (
    .phy_clk_1x(phy_clk_1x), .reset_phy_clk_1x_n(reset_phy_clk_1x_n), .seq_mux_sel(seq_mux_sel),
    .ctl_cal_success(cal_success), .seq_cmd_bus(seq_cmd_bus), .mux_cmd_bus(mux_cmd_bus), .ctl_rdata(rdp_rdata),
    .local_address(local_address), .local_read_req(local_read_req), .local_write_req(local_write_req),
    .local_burstbegin(local_burstbegin), .local_size(local_size), .local_wdata(local_wdata), .local_be(local_be),
    .local_ready(local_ready), .local_rdata(local_rdata), .local_rdata_valid(local_rdata_valid),
    .local_wdata_req(local_wdata_req), .local_init_done(local_init_done)
);

#if($IModule.getValueString("local_if_drate") == "FULL")
${WrapperName}_alt_mem_phy_write_dp_fr wdp (
#else
${WrapperName}_alt_mem_phy_write_dp wdp (
#end
    .phy_clk_1x(phy_clk_1x), .write_clk_2x(write_clk_2x), .reset_phy_clk_1x_n(reset_phy_clk_1x_n),
    .ctl_wdata(mux_wdata), .ctl_dm(mux_dm), .ctl_wdata_valid(mux_wdata_valid), .ctl_dqs_burst(mux_dqs_burst),
    .wdp_wdata_h(wdp_wdata_h), .wdp_wdata_l(wdp_wdata_l), .wdp_dm_h(wdp_dm_h), .wdp_dm_l(wdp_dm_l),
    .wdp_wdata_oe(wdp_wdata_oe), .wdp_dqs_oe(wdp_dqs_oe)
);

${WrapperName}_alt_mem_phy_dp_io dpio (
    .phy_clk_1x(phy_clk_1x), .write_clk_2x(write_clk_2x), .resync_clk_2x(resync_clk_2x),
    .reset_phy_clk_1x_n(reset_phy_clk_1x_n), .wdp_wdata_h(wdp_wdata_h), .wdp_wdata_l(wdp_wdata_l),
    .wdp_dm_h(wdp_dm_h), .wdp_dm_l(wdp_dm_l), .wdp_wdata_oe(wdp_wdata_oe), .wdp_dqs_oe(wdp_dqs_oe),
    .poa_postamble_en(poa_postamble_en), .dqs_delay_ctrl_import(dqs_delay_ctrl_import),
    .dqs_delay_ctrl_export(dqs_delay_ctrl_export), .mem_dq(mem_dq), .mem_dqs(mem_dqs), .mem_dqsn(mem_dqsn),
    .mem_dm(mem_dm), .mem_d(mem_d), .dio_rdata_h(dio_rdata_h), .dio_rdata_l(dio_rdata_l)
);

${WrapperName}_alt_mem_phy_postamble poa (
    .phy_clk_1x(phy_clk_1x), .resync_clk_2x(resync_clk_2x), .reset_resync_clk_2x_n(reset_resync_clk_2x_n),
    .ctl_doing_rd(mux_doing_rd), .poa_postamble_en(poa_postamble_en)
);

${WrapperName}_alt_mem_phy_read_dp rdp (
    .phy_clk_1x(phy_clk_1x), .resync_clk_2x(resync_clk_2x), .reset_phy_clk_1x_n(reset_phy_clk_1x_n),
    .dio_rdata_h(dio_rdata_h), .dio_rdata_l(dio_rdata_l), .ctl_rdata(rdp_rdata)
);

${WrapperName}_alt_mem_phy_mimic mmc (
    .measure_clk_1x(measure_clk_1x), .reset_measure_clk_1x_n(reset_measure_clk_1x_n), .mimic_data_in(mem_clk[0]),
    .seq_mmc_start(seq_mmc_start), .mmc_seq_done(mmc_seq_done), .mmc_seq_value(mmc_seq_value)
);
#if($IModule.getValueString("mimic_debug_en") == "true")
${WrapperName}_alt_mem_phy_mimic_debug mmc_debug (
    .measure_clk_1x(measure_clk_1x), .reset_measure_clk_1x_n(reset_measure_clk_1x_n), .mmc_seq_done(mmc_seq_done),
    .mmc_seq_value(mmc_seq_value), .mimic_samples()
);
#end

#if($IModule.getValueString("mem_if_memtype").startsWith("QDR"))
${WrapperName}_alt_mem_phy_qdrii_sequencer_wrapper #(.CMD_BUS_WIDTH(CMD_BUS_WIDTH)) seq_wrapper (
#else
${WrapperName}_alt_mem_phy_sequencer_wrapper #(.CMD_BUS_WIDTH(CMD_BUS_WIDTH)) seq_wrapper (
#end
    .phy_clk_1x(phy_clk_1x), .reset_phy_clk_1x_n(reset_phy_clk_1x_n), .ctl_rdata(rdp_rdata),
    .mmc_seq_done(mmc_seq_done), .mmc_seq_value(mmc_seq_value), .phs_shft_busy(phs_shft_busy),
    .seq_mux_sel(seq_mux_sel), .seq_cmd_bus(seq_cmd_bus), .seq_mmc_start(seq_mmc_start),
    .seq_pll_inc_dec_n(seq_pll_inc_dec_n), .seq_pll_start_reconfig(seq_pll_start_reconfig),
    .seq_pll_select(seq_pll_select), .ctl_cal_success(cal_success), .ctl_cal_fail(cal_fail)
);

endmodule
