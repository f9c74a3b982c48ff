-- 8-bit linear feedback shift register of the ${WrapperName} example driver: the pseudo-random test data of one
-- byte lane, starting from seed, reloadable from ldata, stepping while enabled and not paused.

library ieee;
use ieee.std_logic_1164.all;
use ieee.numeric_std.all;

entity ${WrapperName}_ex_lfsr8 is
    generic (
        seed : integer := 32
    );
    port (
        clk : in std_logic;
        reset_n : in std_logic;
        enable : in std_logic;
        pause : in std_logic;
        load : in std_logic;
        data : out std_logic_vector(7 downto 0);
        ldata : in std_logic_vector(7 downto 0)
    );
end entity ${WrapperName}_ex_lfsr8;

architecture rtl of ${WrapperName}_ex_lfsr8 is
    signal lfsr_data : std_logic_vector(7 downto 0);
begin
    data <= lfsr_data;

    process (clk, reset_n)
    begin
        if reset_n = '0' then
            lfsr_data <= std_logic_vector(to_unsigned(seed, 8));
        elsif rising_edge(clk) then
            if load = '1' then
                lfsr_data <= ldata;
            elsif enable = '1' and pause = '0' then
                lfsr_data <= lfsr_data(6 downto 0) & (lfsr_data(7) xor lfsr_data(5) xor lfsr_data(4) xor lfsr_data(3));
            end if;
        end if;
    end process;
end architecture rtl;
