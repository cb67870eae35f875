package com.cyderia.draw;

import java.util.Vector;

/**
 * A named group of tools (GROUP_...) shown together on a toolbar, with the tool last chosen from
 * it. The elements are Tool objects.
 */
public class SelectSet extends Vector<Object> {
	private static final long serialVersionUID = 1L;

	private final String name;
	private Tool selectedTool = null;

	public SelectSet(String groupName) {
		name = groupName;
	}

	public String getName() {
		return name;
	}

	/** The tool last chosen from this group; the group's first tool before any was. */
	public Tool getSelectedTool() {
		if (selectedTool == null && !isEmpty())
			return (Tool) firstElement();
		return selectedTool;
	}

	public void setSelectedTool(Tool tool) {
		selectedTool = tool;
	}
}
