package cb.smg.process.management;

/**
 * One traced item of an operation (kind "Q" for a query): its name and how long it took.
 */
public class TraceElement {
	String name;
	String kind;
	long startTime;
	long endTime = 0L;

	TraceElement(String name, long startTime, String kind) {
		this.name = name;
		this.kind = kind;
		this.startTime = startTime;
	}

	public String toString() {
		return new StringBuffer(kind).append(" ").append(name).append(" ")
				.append(endTime - startTime).append(" ms").toString();
	}
}
