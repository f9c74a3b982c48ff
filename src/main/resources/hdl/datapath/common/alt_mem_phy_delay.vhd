-- ALTMEMPHY delay: a WIDTH bit signal delayed by DEPTH clocks.
library ieee;
use ieee.std_logic_1164.all;

entity ${WrapperName}_alt_mem_phy_delay is
    generic (
        WIDTH : natural := 1;
        DEPTH : natural := 1
    );
    port (
        clk     : in  std_logic;
        reset_n : in  std_logic;
        d       : in  std_logic_vector(WIDTH - 1 downto 0);
        q       : out std_logic_vector(WIDTH - 1 downto 0)
    );
end entity;

architecture rtl of ${WrapperName}_alt_mem_phy_delay is
    type pipe_t is array (0 to DEPTH - 1) of std_logic_vector(WIDTH - 1 downto 0);
    signal pipe : pipe_t;
begin
    process (clk, reset_n)
    begin
        if reset_n = '0' then
            pipe <= (others => (others => '0'));
        elsif rising_edge(clk) then
            pipe(0) <= d;
            for i in 1 to DEPTH - 1 loop
                pipe(i) <= pipe(i - 1);
            end loop;
        end if;
    end process;

    q <= pipe(DEPTH - 1);
end architecture;
