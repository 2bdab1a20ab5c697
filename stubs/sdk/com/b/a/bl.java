// Stand-in for the outside Microsoft Live SDK for Android (OneDrive; obfuscated names), which no registry serves.
// LiveOperation: a() is the JSON reply.
package com.b.a;

import org.json.JSONObject;

public class bl {
	private final JSONObject result;

	bl(JSONObject result) {
		this.result = result;
	}

	public JSONObject a() {
		return result;
	}
}
