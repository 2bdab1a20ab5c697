package garlera.applications.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PathStackTest {

	private PathStack rootDocs() {
		PathStack stack = new PathStack();
		stack.push("Root", "/");
		stack.push("Docs", "/docs");
		return stack;
	}

	@Test
	public void navigateDownUpAndStay() {
		PathStack stack = rootDocs();
		assertEquals("/docs/a", stack.navigateTo("Root/Docs/A", "/docs/a"));
		assertEquals("Root/Docs/A", stack.toString());
		assertEquals("/docs", stack.getParentPath());
		// one segment fewer with an empty relative path goes up to the parent
		assertEquals("/docs", stack.navigateTo("Root/Docs", ""));
		assertEquals("Docs", stack.getCurrentName());
		assertEquals("/x", stack.navigateTo("Root/Docs", "/x"));
		assertEquals("Root/Docs", stack.toString());
	}

	@Test
	public void unrelatedPathIsNotRelative() {
		PathStack stack = rootDocs();
		assertNull(stack.navigateTo("Other/Place", "/y"));
		assertNull(stack.navigateTo("A/B/C/D", "/z"));
		assertEquals("/docs", stack.getCurrentPath());
	}
}
