// Controller wrapper of the ${WrapperName} variation: the DDR3 SDRAM High Performance Controller (auk_ddr3_hp_controller)
// with the generics of this variation and its memory mode register and timing settings,
// behind the error code correction logic (altmemecc).

`timescale 1 ps / 1 ps

module ${WrapperName}_auk_ddr3_hp_controller_ecc_wrapper (
    clk,
    reset_n,
    local_address,
    local_write_req,
    local_read_req,
    local_burstbegin,
    local_size,
    local_wdata,
    local_be,
    local_ready,
    local_rdata,
    local_rdata_valid,
    local_wdata_req,
    local_init_done,
    local_refresh_ack,
    local_refresh_req,
    local_autopch_req,
    local_powerdn_req,
    local_powerdn_ack,
    local_self_rfsh_req,
    local_self_rfsh_ack,
    local_rdata_error,
    ecc_addr,
    ecc_wdata,
    ecc_be,
    ecc_write_req,
    ecc_read_req,
    ecc_rdata,
    ecc_interrupt,
    ctl_addr,
    ctl_ba,
    ctl_cs_n,
    ctl_cke,
    ctl_odt,
    ctl_ras_n,
    ctl_cas_n,
    ctl_we_n,
    ctl_rst_n,
    ctl_dqs_burst,
    ctl_wdata_valid,
    ctl_wdata,
    ctl_dm,
    ctl_doing_rd,
    ctl_rdata,
    ctl_rdata_valid,
    ctl_cal_success,
    ctl_cal_fail
);

    // #mw_generic_list("controller_generics") #end
    localparam LOCAL_IF_AWIDTH = $IModule.getValueString("local_if_awidth");
    localparam MEM_IF_DQS_WIDTH = $IModule.getValueString("mem_if_dqs_width");
    localparam MEM_IF_DM_WIDTH = $IModule.getValueString("mem_if_dm_width");
    localparam LOCAL_IF_DWIDTH_AFTER_ECC = $IModule.getValueString("local_if_dwidth_after_ecc");

    input  clk;
    input  reset_n;
    input  [LOCAL_IF_AWIDTH - 1 : 0] local_address;
    input  local_write_req;
    input  local_read_req;
    input  local_burstbegin;
    input  [gLOCAL_BURST_LEN_BITS - 1 : 0] local_size;
    input  [LOCAL_IF_DWIDTH_AFTER_ECC - 1 : 0] local_wdata;
    input  [LOCAL_IF_DWIDTH_AFTER_ECC / 8 - 1 : 0] local_be;
    output local_ready;
    output [LOCAL_IF_DWIDTH_AFTER_ECC - 1 : 0] local_rdata;
    output local_rdata_valid;
    output local_wdata_req;
    output local_init_done;
    output local_refresh_ack;
    input  local_refresh_req;
    input  local_autopch_req;
    input  local_powerdn_req;
    output local_powerdn_ack;
    input  local_self_rfsh_req;
    output local_self_rfsh_ack;
    output local_rdata_error;
    input  [ECC_CSR_ADDR_WIDTH - 1 : 0] ecc_addr;
    input  [32 - 1 : 0] ecc_wdata;
    input  [4 - 1 : 0] ecc_be;
    input  ecc_write_req;
    input  ecc_read_req;
    output [32 - 1 : 0] ecc_rdata;
    output ecc_interrupt;
    output [gMEM_ADDR_BITS * gDWIDTH_RATIO / 2 - 1 : 0] ctl_addr;
    output [gMEM_BANK_BITS * gDWIDTH_RATIO / 2 - 1 : 0] ctl_ba;
    output [gMEM_CHIPSELS * gDWIDTH_RATIO / 2 - 1 : 0] ctl_cs_n;
    output [gMEM_CHIPSELS * gDWIDTH_RATIO / 2 - 1 : 0] ctl_cke;
    output [gMEM_CHIPSELS * gDWIDTH_RATIO / 2 - 1 : 0] ctl_odt;
    output [gDWIDTH_RATIO / 2 - 1 : 0] ctl_ras_n;
    output [gDWIDTH_RATIO / 2 - 1 : 0] ctl_cas_n;
    output [gDWIDTH_RATIO / 2 - 1 : 0] ctl_we_n;
    output [gDWIDTH_RATIO / 2 - 1 : 0] ctl_rst_n;
    output [MEM_IF_DQS_WIDTH * gDWIDTH_RATIO / 2 - 1 : 0] ctl_dqs_burst;
    output [MEM_IF_DQS_WIDTH * gDWIDTH_RATIO / 2 - 1 : 0] ctl_wdata_valid;
    output [gLOCAL_DATA_BITS - 1 : 0] ctl_wdata;
    output [MEM_IF_DM_WIDTH * gDWIDTH_RATIO - 1 : 0] ctl_dm;
    output [MEM_IF_DQS_WIDTH * gDWIDTH_RATIO / 2 - 1 : 0] ctl_doing_rd;
    input  [gLOCAL_DATA_BITS - 1 : 0] ctl_rdata;
    input  ctl_rdata_valid;
    input  ctl_cal_success;
    input  ctl_cal_fail;

    // the controller side of the error code correction logic
    wire [gLOCAL_DATA_BITS - 1 : 0] ctl_local_wdata;
    wire [gLOCAL_DATA_BITS / 8 - 1 : 0] ctl_local_be;
    wire [gLOCAL_DATA_BITS - 1 : 0] ctl_local_rdata;
    wire ctl_local_rdata_valid;

    // memory mode register and timing settings
    wire [2 : 0] mem_tcl;
    wire [1 : 0] mem_bl;
    wire mem_btype;
    wire mem_dll_en;
    wire [2 : 0] mem_drv_str;
    wire [2 : 0] mem_odt;
    wire [1 : 0] mem_twtr;
    wire [3 : 0] mem_trcd;
    wire [3 : 0] mem_twr;
    wire [3 : 0] mem_tras;
    wire [2 : 0] mem_trp;
    wire [6 : 0] mem_trfc;
    wire [15 : 0] mem_trefi;
#mw_insert_controller_parameters() #end

    altmemecc #(
        .gLOCAL_DATA_BITS (gLOCAL_DATA_BITS),
        .LOCAL_IF_DWIDTH_AFTER_ECC (LOCAL_IF_DWIDTH_AFTER_ECC),
        .ECC_CSR_ADDR_WIDTH (ECC_CSR_ADDR_WIDTH)
    ) altmemecc_inst (
        .clk (clk),
        .reset_n (reset_n),
        .local_wdata (local_wdata),
        .local_be (local_be),
        .local_rdata (local_rdata),
        .local_rdata_valid (local_rdata_valid),
        .local_rdata_error (local_rdata_error),
        .ctl_local_wdata (ctl_local_wdata),
        .ctl_local_be (ctl_local_be),
        .ctl_local_rdata (ctl_local_rdata),
        .ctl_local_rdata_valid (ctl_local_rdata_valid),
        .ecc_addr (ecc_addr),
        .ecc_wdata (ecc_wdata),
        .ecc_be (ecc_be),
        .ecc_write_req (ecc_write_req),
        .ecc_read_req (ecc_read_req),
        .ecc_rdata (ecc_rdata),
        .ecc_interrupt (ecc_interrupt)
    );

    auk_ddr3_hp_controller #(
        .gLOCAL_DATA_BITS (gLOCAL_DATA_BITS),
        .gLOCAL_BURST_LEN (gLOCAL_BURST_LEN),
        .gLOCAL_BURST_LEN_BITS (gLOCAL_BURST_LEN_BITS),
        .gLOCAL_AVALON_IF (gLOCAL_AVALON_IF),
        .gDWIDTH_RATIO (gDWIDTH_RATIO),
        .gMEM_TYPE (gMEM_TYPE),
        .gMEM_CHIPSELS (gMEM_CHIPSELS),
        .gMEM_CHIP_BITS (gMEM_CHIP_BITS),
        .gMEM_ROW_BITS (gMEM_ROW_BITS),
        .gMEM_BANK_BITS (gMEM_BANK_BITS),
        .gMEM_COL_BITS (gMEM_COL_BITS),
        .gMEM_DQ_PER_DQS (gMEM_DQ_PER_DQS),
        .gMEM_PCH_BIT (gMEM_PCH_BIT),
        .gMEM_ODT_RANKS (gMEM_ODT_RANKS),
        .gPIPELINE_COMMANDS (gPIPELINE_COMMANDS),
        .gFAMILY (gFAMILY),
        .gREG_DIMM (gREG_DIMM),
        .gUSER_REFRESH (gUSER_REFRESH),
        .LOCAL_IF_AWIDTH (LOCAL_IF_AWIDTH),
        .gMEM_DQ_WIDTH (gMEM_DQ_WIDTH),
        .gMEM_ADDR_BITS (gMEM_ADDR_BITS)
    ) auk_ddr3_hp_controller_inst (
        .clk (clk),
        .reset_n (reset_n),
        .local_address (local_address),
        .local_write_req (local_write_req),
        .local_read_req (local_read_req),
        .local_burstbegin (local_burstbegin),
        .local_size (local_size),
        .local_wdata (ctl_local_wdata),
        .local_be (ctl_local_be),
        .local_ready (local_ready),
        .local_rdata (ctl_local_rdata),
        .local_rdata_valid (ctl_local_rdata_valid),
        .local_wdata_req (local_wdata_req),
        .local_init_done (local_init_done),
        .local_refresh_ack (local_refresh_ack),
        .local_refresh_req (local_refresh_req),
        .local_autopch_req (local_autopch_req),
        .local_powerdn_req (local_powerdn_req),
        .local_powerdn_ack (local_powerdn_ack),
        .local_self_rfsh_req (local_self_rfsh_req),
        .local_self_rfsh_ack (local_self_rfsh_ack),
        .ctl_addr (ctl_addr),
        .ctl_ba (ctl_ba),
        .ctl_cs_n (ctl_cs_n),
        .ctl_cke (ctl_cke),
        .ctl_odt (ctl_odt),
        .ctl_ras_n (ctl_ras_n),
        .ctl_cas_n (ctl_cas_n),
        .ctl_we_n (ctl_we_n),
        .ctl_rst_n (ctl_rst_n),
        .ctl_dqs_burst (ctl_dqs_burst),
        .ctl_wdata_valid (ctl_wdata_valid),
        .ctl_wdata (ctl_wdata),
        .ctl_dm (ctl_dm),
        .ctl_doing_rd (ctl_doing_rd),
        .ctl_rdata (ctl_rdata),
        .ctl_rdata_valid (ctl_rdata_valid),
        .ctl_cal_success (ctl_cal_success),
        .ctl_cal_fail (ctl_cal_fail),
        .mem_tcl (mem_tcl),
        .mem_bl (mem_bl),
        .mem_btype (mem_btype),
        .mem_dll_en (mem_dll_en),
        .mem_drv_str (mem_drv_str),
        .mem_odt (mem_odt),
        .mem_twtr (mem_twtr),
        .mem_trcd (mem_trcd),
        .mem_twr (mem_twr),
        .mem_tras (mem_tras),
        .mem_trp (mem_trp),
        .mem_trfc (mem_trfc),
        .mem_trefi (mem_trefi)
    );

endmodule
