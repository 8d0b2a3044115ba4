/*
 * Holds one mail folder's counts and links it into a tree through its parent and its list of
 * children; parent stays null until assigned.
 */
package com.lanratra.mink.miaps.ews;

import java.util.ArrayList;
import java.util.List;

public class EwsFolder {
	String	uniqueId;
	String	displayName;
	int		totalCount;
	int		unreadCount;
	int		importanceCount;
	int		attachedCount;

	EwsFolder	parent = null;
	List<EwsFolder>	children = new ArrayList<EwsFolder>();
}
