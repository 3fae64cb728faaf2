/*
 * Each output product carries the lowercase key that getOutputs returns for the outputs JSON
 * array.
 */
package app.output;

public enum OutputType {
	ORTHO("ortho"),
	DSM("dsm"),
	POINT_CLOUD("point_cloud"),
	MESH("mesh");

	private String outputs;

	OutputType(String outputs) {
		this.outputs = outputs;
	}

	public String getOutputs() {
		return this.outputs;
	}
}
