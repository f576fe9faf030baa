package com.ralleto.liveviewer;

/**
 * A command for the Commander, known by its control number.
 */
public class Command {
	private int control;

	public Command(int control) {
		this.control = control;
	}

	public int getControl() {
		return control;
	}
}
