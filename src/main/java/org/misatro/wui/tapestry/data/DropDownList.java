package org.misatro.wui.tapestry.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds a list of option labels and the index of the chosen one; -1 means nothing is chosen.
 */
public class DropDownList {
	private List<String> options;
	private int selected;
	
	public DropDownList() {
		options = new ArrayList<String>();
		selected = -1;
	}
	
	/**
	 * Goes through setOptions, so a null list is rejected and the selection starts at -1.
	 */
	public DropDownList(List<String> options) {
		setOptions(options);
	}

	/**
	 * Gets an unmodifiable list of options
	 * @return an unmodifiable list of options
	 */
	public List<String> getOptions() {
		return Collections.unmodifiableList(options);
	}
	
	/**
	 * Gets the index of the selected option in the original options list. If selected == -1,
	 * then no option is selected.
	 * @return the index of the selected option in the original options list
	 */
	public int getSelected() {
		return selected;
	}
	
	/**
	 * Sets the list of options
	 * @param options A list of options
	 */
	public void setOptions(List<String> options) {
		if (null == options)
			throw new IllegalArgumentException("Options can't be null");
		// The list is kept by reference, not copied, so later changes by the caller show through
		// getOptions.
		this.options = options;
		// Unselect previously selected option if any because of the options list
		// change.
		selected = -1;
	}
	
	/**
	 * Sets the index of the selected option.
	 * 
	 * @param selected The index of the option selected in the list.
	 */
	public void setSelected(int selected) {
		// Valid indexes run from 0 to size-1, so an empty list accepts none. Only setOptions can
		// put the selection back to -1.
		if (selected < 0 || selected >= options.size())
			throw new IllegalArgumentException("Cannot select an index out of options ranges.");
		this.selected = selected;
	}
	
	/**
	 * Gets the selected option if selected != -1, otherwise null is returned.
	 * @return null if no selected option, else the selected option
	 */
	public String getOption() {
		if (selected == -1)
			return null;
		return options.get(selected);
	}
}
