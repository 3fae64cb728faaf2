package protobuf;

public final class SchemaHolder {
	/**
	 * FULL_SCHEMA may be null, so it must be checked before use.
	 */
	public static final Schema FULL_SCHEMA = SchemaHolder.getFull();

	public static final Schema LITE_SCHEMA = new LiteSchema();

	// Loaded reflectively; stays null when the full runtime is absent
	private static Schema getFull() {
		try {
			return (Schema) 
					Class.forName("com.google.protobuf.NewInstanceSchemaFull")
						.getDeclaredConstructor()
						.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
}
