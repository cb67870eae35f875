package com.cyderia.draw;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

/**
 * An action that calls a public no-argument method, named when the action is made, on a target
 * object.
 */
public class ReflectiveAction implements ActionListener {

	private final Object target;
	private final String methodName;

	public ReflectiveAction(Object pTarget, String pMethodName) {
		target = pTarget;
		methodName = pMethodName;
	}

	public void actionPerformed(ActionEvent e) {
		perform();
	}

	/**
	 * Calls the method. A failure, including one thrown by the method itself, is printed.
	 */
	public void perform() {
		try {
			target.getClass().getMethod(methodName).invoke(target);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
