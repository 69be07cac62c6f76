/*
 * A single operation that runs with arbitrary arguments and reports a ModelEvent.
 */
package com.ed.bgintrastat.iomclient.view.lib;

public interface ModelAction {

	/**
	 * Executes the action with the given arguments.
	 */
	ModelEvent execute(Object... args);

}
