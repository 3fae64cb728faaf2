/*
 * Program states, each with a fixed display string that getValue returns; ERROR maps to #.
 */
package tracker;

public enum ProgramState {

	READY("ready"),
	PROG_FLASH("Prog Flash!"),
	EXIT("Exit"),
	ERROR("#"),
	RESET("Reset");

	private final String value;

	ProgramState(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

}
