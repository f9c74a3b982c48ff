// ALTMEMPHY addr_cmd: drives the address and command pins through one ac block per signal.
module ${WrapperName}_alt_mem_phy_addr_cmd #(
    parameter DWIDTH_RATIO          = $IModule.getValueString("dwidth_ratio"),
    parameter MEM_IF_ADDR_WIDTH     = $IModule.getValueString("mem_if_addr_width"),
    parameter MEM_IF_BANKADDR_WIDTH = $IModule.getValueString("mem_if_bankaddr_width"),
    parameter MEM_IF_CS_WIDTH       = $IModule.getValueString("mem_if_cs_width")
) (
    input  wire phy_clk_1x,
    input  wire reset_phy_clk_1x_n,
    input  wire [MEM_IF_ADDR_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_addr,
    input  wire [MEM_IF_BANKADDR_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_ba,
    input  wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_cs_n,
    input  wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_cke,
    input  wire [MEM_IF_CS_WIDTH * DWIDTH_RATIO / 2 - 1 : 0] ctl_odt,
    input  wire [DWIDTH_RATIO / 2 - 1 : 0] ctl_ras_n,
    input  wire [DWIDTH_RATIO / 2 - 1 : 0] ctl_cas_n,
    input  wire [DWIDTH_RATIO / 2 - 1 : 0] ctl_we_n,
    input  wire [DWIDTH_RATIO / 2 - 1 : 0] ctl_rst_n,
    output wire [MEM_IF_ADDR_WIDTH - 1 : 0] mem_addr,
    output wire [MEM_IF_BANKADDR_WIDTH - 1 : 0] mem_ba,
    output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_cs_n,
    output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_cke,
    output wire [MEM_IF_CS_WIDTH - 1 : 0] mem_odt,
    output wire mem_ras_n,
    output wire mem_cas_n,
    output wire mem_we_n,
    output wire mem_reset_n,
    output wire mem_doff_n,
    output wire mem_rps_n,
    output wire mem_wps_n
);

${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(0), .MEM_IF_AC_WIDTH(MEM_IF_ADDR_WIDTH)) addr_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_addr), .mem_ac(mem_addr));
${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(0), .MEM_IF_AC_WIDTH(MEM_IF_BANKADDR_WIDTH)) ba_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_ba), .mem_ac(mem_ba));
${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(1), .MEM_IF_AC_WIDTH(MEM_IF_CS_WIDTH)) cs_n_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_cs_n), .mem_ac(mem_cs_n));
${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(0), .MEM_IF_AC_WIDTH(MEM_IF_CS_WIDTH)) cke_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_cke), .mem_ac(mem_cke));
${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(0), .MEM_IF_AC_WIDTH(MEM_IF_CS_WIDTH)) odt_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_odt), .mem_ac(mem_odt));
${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(1), .MEM_IF_AC_WIDTH(1)) ras_n_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_ras_n), .mem_ac(mem_ras_n));
${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(1), .MEM_IF_AC_WIDTH(1)) cas_n_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_cas_n), .mem_ac(mem_cas_n));
${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(1), .MEM_IF_AC_WIDTH(1)) we_n_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_we_n), .mem_ac(mem_we_n));
${WrapperName}_alt_mem_phy_ac #(.POWER_UP_HIGH(0), .MEM_IF_AC_WIDTH(1)) rst_n_struct (
    .clk_1x(phy_clk_1x), .reset_1x_n(reset_phy_clk_1x_n), .ctl_ac(ctl_rst_n), .mem_ac(mem_reset_n));

// QDRII: DLL off, read and write port selects
assign mem_doff_n = mem_reset_n;
assign mem_rps_n  = mem_cas_n;
assign mem_wps_n  = mem_we_n;

endmodule
