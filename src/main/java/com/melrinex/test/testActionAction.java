/*
 * Struts action that logs each request to standard output: its method, query string, a request
 * counter, servlet path, URI, context path and thread name. It then prints the values of
 * parameters whose names contain a decoded substring and forwards to a decoded forward name. When
 * BaseTag.toggled is set, it raises Message.flag. A nonzero flag makes later calls of this action
 * stop after the first parameter and makes Test.main end early.
 */
package com.melrinex.test;

import com.melrinex.base.BaseTag;

import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class testActionAction extends Action {
	/**
	 * Static and atomic, so concurrent requests each get their own number.
	 */
	private static final AtomicInteger requestCount = new AtomicInteger();

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int req = Message.flag;
		// getAndIncrement returns the value before adding one, so the first request logs 0.
		System.out.println(request.getMethod() + decrypt("") + request.getQueryString() + decrypt("") + requestCount.getAndIncrement());
		System.out.println(decrypt("") + request.getServletPath());
		System.out.println(decrypt("") + request.getRequestURI());
		System.out.println(decrypt("") + request.getQueryString());
		System.out.println(decrypt("") + request.getContextPath());
		System.out.println(decrypt("") + Thread.currentThread().getName());
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			if (key.indexOf(decrypt("")) != -1) {
				System.out.println(decrypt("") + request.getParameter(key));
			}
			// A nonzero flag, read when the call began, stops the scan after the first parameter
			// name.
			if (req!=0) break;
		}
		// Struts returns null when no forward of that name is configured, and the result is
		// returned as it is.
		ActionForward forward = mapping.findForward(decrypt(""));
		if (BaseTag.toggled) {
			// Writes back the value read at entry plus one, so 0 becomes 1 and 1 becomes 2.
			req++;
			Message.flag = req;
		}
		return forward;
	}

	// XOR-decodes an obfuscated string literal
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 101;
				break;
			case 1:
				key = 8;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
