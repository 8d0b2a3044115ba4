/*
 * Orders Version objects by ascending fileSeq, using explicit comparisons of long values instead
 * of subtraction, so large gaps cannot overflow the int result.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dto.Version;

import java.util.Comparator;

/**
 * Version 리스트를 fileSeq 기준 오름차순으로 정렬한다.
 */
class SeqAscCompare implements Comparator<Version> {

	@Override
	public int compare(Version o1, Version o2) {

		long comp1 = o1.getFileSeq();
		long comp2 = o2.getFileSeq();

		if( comp1 < comp2 ) {
			return -1;
		} else if( comp1 > comp2 ) {
			return 1;
		} else {
			return 0;
		}
	}

}
