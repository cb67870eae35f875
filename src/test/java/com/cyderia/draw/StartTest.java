package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest
{
	@Test
	void startsTheMainWindowWithOnePageMenusAndToolbars() throws Exception
	{
		MainForm form = App.start();
		assertTrue(App.edt(() -> form.isShowing()));
		assertEquals(1, App.edt(() -> App.domain().getWorkBook().numberOfPages()));
		assertTrue(App.edt(() -> form.getJMenuBar().getMenuCount()) >= 6);
	}
}
