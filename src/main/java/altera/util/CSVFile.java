/*
 * Parses comma-separated text into a map from 1-based (row, column) cells to strings, and counts
 * the rows. read walks the characters with a one-character lookahead and a two-state machine. A
 * double quote switches into string mode, where commas and line breaks are kept as text. Cells are
 * stored when a comma or a line end is reached. The accessors then look cells up by position.
 */
package altera.util;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CSVFile {
	public enum ECSVFormat{
		EXCEL
	}

	public static class Cell{
		final int row;
		final int column;
		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
		@Override
		public boolean equals(Object o){
			if(o instanceof Cell){
				Cell c = (Cell)o;
				return c.row==row && c.column==column;
			} else return false;
		}
		@Override
		public int hashCode(){
			// The hash combines both coordinates, matching equals, so each cell is a distinct map
			// key.
			return row*1234+column;
		}
	}
	final Map<Cell,String> cells;
	final private int rows;

	private CSVFile(Map<Cell, String> cells, int rows) {
		this.cells = cells;
		this.rows = rows;
	}

	enum ParseState{NORMAL,INSTRING};

	/**
	 * @param format may only be EXCEL currently
	 */
	public static CSVFile read(ECSVFormat format, Reader r) throws IOException{
		Map<Cell,String> cells = new HashMap<Cell,String>();
		ParseState state = ParseState.NORMAL;
		PushbackReader in = new PushbackReader(r);
		int row = 1;
		int column = 1;
		StringBuffer cell = new StringBuffer();
		int ch = in.read();
		int next;
		while(ch!=-1){
			next = in.read();
			switch(state){
			case NORMAL:
				switch(ch){
				case '"':
					state = ParseState.INSTRING;
					break;
				case ',':
					cells.put(new Cell(row,column), cell.toString());
					cell=new StringBuffer();
					column++;
					break;
				case '\r':
					// A carriage return followed by another line break is skipped so that CRLF
					// ends only one row. A lone carriage return falls through and ends the row
					// like a newline.
					if( next=='\r' || next=='\n' ) break;
				case '\n':
					cells.put(new Cell(row,column), cell.toString());
					cell=new StringBuffer();
					row++;
					column=1;
					break;
				default:
					cell.append((char)ch);
					break;
				}
				break;
			case INSTRING:
				switch(ch){
				case '"':
					// A doubled quote inside a string yields one literal quote. The extra read
					// consumes the second quote, so it is not taken as the closing one.
					if(next=='"'){
						cell.append('"');
						next = in.read();
					} else {
						state = ParseState.NORMAL;
					}
					break;
				default:
					cell.append((char)ch);
					break;
				}
				break;
			}
			ch = next;
		}
		String lastcell = cell.toString();
		// An empty trailing cell is not stored, so asking for it returns null.
		if(!lastcell.equals("")){
			cells.put(new Cell(row,column), lastcell);
		}
		int rows;
		// A trailing line break leaves column 1 with an empty cell, so that row is not counted.
		// For example, "a,b\n" ends at row 2, column 1, and gives rows = 1, while "a,b" gives rows
		// = 1 directly.
		if(column==1 && lastcell.equals("")           ){
			rows = row-1;
		} else rows = row; 
		return new CSVFile(cells,rows);
	}

	public int getCellInt(int row, int column){
		// A missing cell makes getCellString return null, so trim throws NullPointerException.
		// Text that is not a number throws NumberFormatException.
		return Integer.valueOf(getCellString(row,column).trim());
	}

	public String getCellString(int row, int column){
		// Only zero is rejected. Negative positions just find no cell and return null.
		if(row==0 || column==0)throw new RuntimeException("CSVFile row and column are 1 biased. zero is now allowed. row:"+row+" col:"+column);
		return cells.get(new Cell(row,column));
	}
	public boolean exists(int row, int column){
		return cells.containsKey(new Cell(row,column));
	}

	public Map<Cell, String> getCells() {
		return Collections.unmodifiableMap(cells);
	}

	public int getRows() {
		return rows;
	}
}
