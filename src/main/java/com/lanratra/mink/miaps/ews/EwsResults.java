/*
 * Holds one page of message results: the paging counters each start at -1 until assigned, and the
 * result list starts empty.
 */
package com.lanratra.mink.miaps.ews;

import java.util.ArrayList;
import java.util.List;

public class EwsResults {
	int totalCount = -1;
	int	unreadCount = -1;
	int pageSize = -1;
	int	currentOffset = -1;
	int	nextOffset = -1;
	boolean isMoreAvailable = false;
	List<EwsMessage> results = new ArrayList<EwsMessage>();
}
