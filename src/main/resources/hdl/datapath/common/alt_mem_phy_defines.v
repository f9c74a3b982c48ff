// Constants shared by the ALTMEMPHY modules: widths of the ports that no parameter sizes.

`define OCT_CTL_WIDTH 14
`define DBG_DWIDTH 32
`define PLL_COUNTER_TYPE_WIDTH 4
`define PLL_COUNTER_PARAM_WIDTH 3
`define PLL_PHASE_COUNTER_SELECT_WIDTH 4
