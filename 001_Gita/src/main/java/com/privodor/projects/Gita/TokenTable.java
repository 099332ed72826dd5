package com.privodor.projects.Gita;

/**
 * The Class TokenTable.
 */
public final class TokenTable {

	//        [0]        [1]        [2]       [3]
	//      |-------------------------------------
	// [0]  |sloka_type sloka_n sloka_c_n sloka_l
	/** The table. */
	static char[][] table = {
		{'a','s','m','t',},
		{'b','s','m','0',},
		{'c','s','t','0',},
		{'d','s','0','0',},
		{'e','t','0','0',},
		{'f','s','m','t'}};
	
	/** Instantiates a new token table. */
	public TokenTable(){
	}
}
