/*
 * Checks that Constant.exec returns all of an output longer than a pipe holds, failing if it
 * blocks past 30 s, and that both file-object actions are HTTP actions.
 */
package com.x.tv.commons;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConstantTest {

	@Test(timeout = 30000)
	public void execReadsAnOutputLongerThanAPipeHolds() {
		// About 108 KB on stdout and nothing on stderr.
		String out = Constant.exec(new String[] { "seq", "20000" });
		assertTrue(out.startsWith("\n1\n2\n"));
		assertTrue(out.endsWith("\n19999\n20000\n"));
	}

	@Test
	public void everyDeclaredFileObjectActionIsAnHttpAction() {
		assertTrue(Constant.isHttpAction(Constant.ACTION_FILEOBJUPLOADINFO));
		assertTrue(Constant.isHttpAction(Constant.ACTION_FILEOBJDOWNLOADINFO));
	}
}
