# Procedures shared by the ALTMEMPHY timing scripts. This text opens <variation>_ddr_pins.tcl, which
# <variation>_ddr_timing.sdc and <variation>_report_timing.tcl source. They work on the TimeQuest
# timing netlist (get_pins, get_node_info, get_edge_info, ...) and keep to Tcl 8.4.

proc round_3dp {x} {
	return [expr {round($x * 1000.0) / 1000.0}]
}

# Post a message from the SDC file once: the fitter reads it several times, TimeQuest once
proc post_sdc_message {msg_type msg} {
	if {$::TimeQuestInfo(nameofexecutable) != "quartus_fit"} {
		post_message -type $msg_type $msg
	}
}

# Set the caller's variable var_name to the one element of a collection
proc sett_collection {var_name collection} {
	upvar 1 $var_name var
	set size [get_collection_size $collection]
	if {$size != 1} {
		post_sdc_message critical_warning "Expected 1 node for $var_name but found $size"
	}
	foreach_in_collection element $collection {
		set var $element
		break
	}
}

proc escape_brackets {s} {
	return [string map [list "\[" "\\\[" "\]" "\\\]"] $s]
}

proc map_get_node_name {node_ids} {
	set names [list]
	foreach node_id $node_ids {
		lappend names [get_node_info -name $node_id]
	}
	return $names
}

# The nodes one edge away from node_id: towards the outputs ("fanout"), towards the inputs
# ("fanin"), or towards the inputs but only through the clock inputs of registers ("clock").
# A walk stops at a register unless it follows its clock.
proc get_next_nodes {direction node_id first} {
	set is_reg [expr {[get_node_info -type $node_id] == "reg"}]
	set result [list]
	switch -exact -- $direction {
		fanout {
			if {$is_reg && !$first} { return $result }
			foreach edge [get_node_info -fanout_edges $node_id] {
				lappend result [get_edge_info -dst $edge]
			}
		}
		fanin {
			if {$is_reg && !$first} { return $result }
			foreach edge [get_node_info -fanin_edges $node_id] {
				lappend result [get_edge_info -src $edge]
			}
		}
		clock {
			if {$is_reg} {
				set edges [get_node_info -clock_edges $node_id]
			} else {
				set edges [get_node_info -fanin_edges $node_id]
			}
			foreach edge $edges {
				lappend result [get_edge_info -src $edge]
			}
		}
		default {
			error "Unknown direction $direction: expected fanin, fanout or clock"
		}
	}
	return $result
}

# Walk the netlist from the given node ids (breadth first, at most max_depth edges) and return the
# ids of the ports (device pins) reached
proc walk_to_pin {direction node_ids {max_depth 20}} {
	set ports [list]
	set front $node_ids
	set first 1
	for {set depth 0} {$depth <= $max_depth && [llength $front] > 0} {incr depth} {
		set next [list]
		foreach node_id $front {
			if {[info exists visited($node_id)]} {
				continue
			}
			set visited($node_id) 1
			if {[get_node_info -type $node_id] == "port"} {
				lappend ports $node_id
			} else {
				set next [concat $next [get_next_nodes $direction $node_id $first]]
			}
		}
		set front $next
		set first 0
	}
	return [lsort -unique $ports]
}

# As walk_to_pin, from every node of a collection
proc walk_to_pins {direction collection {max_depth 20}} {
	set node_ids [list]
	foreach_in_collection node_id $collection {
		lappend node_ids $node_id
	}
	return [walk_to_pin $direction $node_ids $max_depth]
}

# A PLL output is the clk[<n>] output pin of a PLL atom (...|pll|clk[1], ...|pll1|clk[1])
proc is_pll_output {node_id} {
	return [regexp {\|pll[0-9]*\|clk\[[0-9]+\]$} [get_node_info -name $node_id]]
}

proc is_node_type_io_clock_divider_clkout {node_id} {
	if {![string match "*|clkout" [get_node_info -name $node_id]]} {
		return 0
	}
	set cell_type [get_cell_info -wysiwyg_type [get_node_info -cell $node_id]]
	return [string match "*io_clock_divider" $cell_type]
}

# Walk back from the given node ids along data inputs of combinational nodes and clock inputs of
# registers; return the id of the first PLL output reached, or -1
proc find_pll_output {node_ids max_depth} {
	set front $node_ids
	for {set depth 0} {$depth <= $max_depth && [llength $front] > 0} {incr depth} {
		set next [list]
		foreach node_id $front {
			if {[info exists visited($node_id)]} {
				continue
			}
			set visited($node_id) 1
			if {[is_pll_output $node_id]} {
				return $node_id
			}
			set next [concat $next [get_next_nodes clock $node_id 1]]
		}
		set front $next
	}
	return -1
}

# The name of the PLL output clock driving the given nodes, or "" if none is found within
# search_depth edges. If pll_output_id_name is not "", the caller's variable of that name gets the id
# of the PLL output pin (-1 if none).
proc get_pll_clock {node_ids node_type pll_output_id_name search_depth} {
	if {$pll_output_id_name != ""} {
		upvar 1 $pll_output_id_name pll_output_id
	}
	set pll_output_id [find_pll_output $node_ids $search_depth]
	if {$pll_output_id == -1} {
		return ""
	}
	set clock_name [get_node_info -name $pll_output_id]
	if {[get_collection_size [get_clocks -nowarn [escape_brackets $clock_name]]] == 0} {
		post_sdc_message warning "$node_type clock source $clock_name has no clock yet"
	}
	return $clock_name
}

# The id of the PLL output that clocks the output registers of all the given pins, or -1.
# The reasons for a -1 are appended to the caller's msg_list as {type text} pairs.
proc get_output_clock_id {pin_list pin_type msg_list_name {max_depth 20}} {
	upvar 1 $msg_list_name msg_list
	set output_id -1
	if {[llength $pin_list] == 0} {
		lappend msg_list warning "No $pin_type pins were found"
	}
	foreach pin $pin_list {
		set port_ids [list]
		foreach_in_collection port_id [get_ports -nowarn [escape_brackets $pin]] {
			lappend port_ids $port_id
		}
		set pll_output_id [find_pll_output $port_ids $max_depth]
		if {$pll_output_id == -1} {
			lappend msg_list warning "Could not find the PLL clock driving $pin_type pin $pin"
			return -1
		}
		if {$output_id == -1} {
			set output_id $pll_output_id
		} elseif {$output_id != $pll_output_id} {
			lappend msg_list critical_warning "$pin_type pin $pin is driven by PLL output [get_node_info -name $pll_output_id], other $pin_type pins by [get_node_info -name $output_id]"
			return -1
		}
	}
	return $output_id
}

# The id of the device pin that feeds the PLL of the given PLL output, or -1
proc get_input_clk_id {pll_output_id} {
	set ports [walk_to_pin fanin [list $pll_output_id]]
	if {[llength $ports] == 0} {
		return -1
	}
	return [lindex $ports 0]
}

# The rise or fall time of a clock (ns), within [0, period)
proc get_clock_phase {period clock_name edge} {
	set clock_id ""
	sett_collection clock_id [get_clocks [escape_brackets $clock_name]]
	set waveform [get_clock_info -waveform $clock_id]
	if {$edge == "rise"} {
		set t [lindex $waveform 0]
	} elseif {$edge == "fall"} {
		set t [lindex $waveform 1]
	} else {
		error "Unknown clock edge $edge: expected rise or fall"
	}
	set t [expr {fmod($t, $period)}]
	if {$t < 0} {
		set t [expr {$t + $period}]
	}
	return $t
}

# Clocks created on the CK/CK# pins, by use (tDSS, tDQSS, ac_rise, ac_fall) and pin (p or n)
proc add_output_clock {clock_type pn clock_name} {
	global ck_output_clocks
	lappend ck_output_clocks($clock_type,$pn) $clock_name
}

proc get_output_clocks {clock_type pn} {
	global ck_output_clocks
	if {[info exists ck_output_clocks($clock_type,$pn)]} {
		return $ck_output_clocks($clock_type,$pn)
	}
	return [list]
}

# The pin lists of DQS groups {dqs_pin dm_pins dq_pins dqsn_pin} (QDR: {k bws_pins d_pins kn})
proc get_all_dqs_pins {groups} {
	set result [list]
	foreach group $groups {
		if {[lindex $group 0] != ""} {
			lappend result [lindex $group 0]
		}
	}
	return $result
}

proc get_all_dm_pins {groups} {
	set result [list]
	foreach group $groups {
		set result [concat $result [lindex $group 1]]
	}
	return $result
}

proc get_all_dq_pins {groups} {
	set result [list]
	foreach group $groups {
		set result [concat $result [lindex $group 2]]
	}
	return $result
}

# The instances of a variation: the hierarchy paths holding <corename>_alt_mem_phy_inst
proc get_core_instance_list {corename} {
	set instances [list]
	set pattern "^(.*)\\|${corename}_alt_mem_phy_\[^|\]*inst\\|"
	foreach_in_collection pin [get_pins -nowarn -compatibility_mode "*|${corename}_alt_mem_phy_*inst|clk|*"] {
		if {[regexp -- $pattern [get_node_info -name $pin] match instance]} {
			lappend instances $instance
		}
	}
	return [lsort -unique $instances]
}

# The full hierarchy names of the instances; the timing netlist names them by instance path only
proc get_core_full_instance_list {corename} {
	return [get_core_instance_list $corename]
}

# A full hierarchy name as TimeQuest writes it: without the "entity:" part of each level
proc get_timequest_name {hier_name} {
	regsub -all {(^|\|)[^|:\\][^|:]*:} $hier_name {\1} name
	return $name
}

# Device I/O timing (ps) for the report script, by family: {TCCS setup, TCCS hold, TSW setup,
# TSW hold, pseudo-x36 QDRII write derating, pseudo-x36 QDRII read derating}
proc get_io_timing {} {
	set family $::TimeQuestInfo(family)
	switch -glob -- $family {
		"Stratix III" - "HardCopy III" { return [list 100 100 180 180 50 50] }
		"Stratix IV" - "HardCopy IV" { return [list 90 90 170 170 45 45] }
		"Arria II*" { return [list 170 170 250 250 0 0] }
		"Cyclone III*" { return [list 250 250 350 350 0 0] }
		default { error "No I/O timing for family $family" }
	}
}

# TCCS {setup hold} (ps) of the DQS groups' write path; the options (deskew mode, DLL length,
# configuration period, DDR3 discrete device) do not change these figures
proc get_tccs {mem_if_memtype dqs_list period args} {
	return [lrange [get_io_timing] 0 1]
}

# TSW {setup hold} (ps) of the DQS groups' read capture; as get_tccs for the options
proc get_tsw {mem_if_memtype dqs_list period args} {
	return [lrange [get_io_timing] 2 3]
}

# Extra {setup hold} (ps) when two x18 QDRII devices stand for one x36 device
proc get_qdr_tccs_derating {dqs_list} {
	set d [lindex [get_io_timing] 4]
	return [list $d $d]
}

proc get_qdr_tsw_derating {dqs_list} {
	set d [lindex [get_io_timing] 5]
	return [list $d $d]
}

# Report commands that the SDC files register for each instance; report_ddr runs them
proc add_ddr_report_command {command} {
	global ddr_report_commands
	if {![info exists ddr_report_commands] || [lsearch -exact $ddr_report_commands $command] == -1} {
		lappend ddr_report_commands $command
	}
}

proc report_ddr {} {
	global ddr_report_commands
	if {[info exists ddr_report_commands]} {
		foreach command $ddr_report_commands {
			uplevel #0 $command
		}
	}
}

proc get_report_folder {} {
	if {[catch {get_current_timequest_report_folder} folder] || $folder == ""} {
		set folder "TimeQuest Timing Analyzer"
	}
	return $folder
}

# Save the report panels the report script added
proc write_timing_report {} {
	if {[is_report_loaded]} {
		save_report_database
	}
}
