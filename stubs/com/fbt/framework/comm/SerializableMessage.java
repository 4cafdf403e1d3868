// Stand-in: replaces the communication framework's message, which carries one serializable object.
package com.fbt.framework.comm;

import java.io.Serializable;

public class SerializableMessage implements Serializable {

	private Object content;

	public SerializableMessage(Object content) {
		this.content = content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}
}
