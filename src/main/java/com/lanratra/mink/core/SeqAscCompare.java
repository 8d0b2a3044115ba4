/*
 * Orders ResFile objects by ascending file sequence, comparing the long values with < and > so no
 * subtraction can overflow.
 */
package com.lanratra.mink.core;

import com.lanratra.mink.asvc.dto.ResFile;

import java.util.Comparator;

class SeqAscCompare implements Comparator<ResFile>
{
	public int compare(ResFile o1, ResFile o2)
	{
		long comp1 = o1.getFileSeq();
		long comp2 = o2.getFileSeq();
		if (comp1 < comp2) { return -1; }
		else if (comp1 > comp2) { return 1; }
		else { return 0; }
	}
}
