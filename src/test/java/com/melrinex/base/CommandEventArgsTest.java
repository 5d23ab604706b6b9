/*
 * Checks the command helpers against a request built as a dynamic proxy that answers only
 * getMethod and getParameterNames. Any other call on the request throws, so a passing test also
 * shows that the code under test reads nothing else from the request.
 */
package com.melrinex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrinex.base.interfaces.ICommandEventArgs;
import com.melrinex.tabs.TabContainerCommandEventArgs;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class CommandEventArgsTest {

    private static HttpServletRequest request(final String method, final String... parameterNames) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class[] { HttpServletRequest.class }, (proxy, m, args) -> {
                    if (m.getName().equals("getMethod")) {
                        return method;
                    }
                    if (m.getName().equals("getParameterNames")) {
                        return Collections.enumeration(Arrays.asList(parameterNames));
                    }
                    // The exception carries the method name, which shows which unexpected call
                    // failed the test.
                    throw new UnsupportedOperationException(m.getName());
                });
    }

    @Test
    public void stampFollowsTheHighestPostedSequence() {
        // No parameter begins with "cmd" here, so the stamp is 0.
        assertEquals(0, CommandEventArgs.computeStamp(request("POST"), "cmd"));
        // Only cmd0 and cmd3 count; cmdx has no number and other7 has the wrong prefix, so the
        // highest sequence 3 gives a stamp of 4.
        assertEquals(4, CommandEventArgs.computeStamp(request("POST", "cmd0", "cmd3", "cmdx", "other7"), "cmd"));
        // Prefix, id and sequence are joined with no separator: "cmd", "grid" and 2 give
        // "cmdgrid2".
        assertEquals("cmdgrid2", CommandEventArgs.getCommandEventFieldName("grid", "cmd", 2));
    }

    @Test
    public void tabEventTellsThePostFromTheGet() {
        ICommandEventArgs args = new TabContainerCommandEventArgs();
        assertTrue(args.IsPost(request("POST")));
        assertFalse(args.IsGet(request("POST")));
        // A lowercase "get" is still accepted as a GET request.
        assertTrue(args.IsGet(request("get")));
    }

    @Test
    public void postedValuesOnlyReplaceWhenPresent() {
        CommandEventArgs args = new CommandEventArgs() { };
        args.applyPostedValue("select");
        args.applyKeyValue("7");
        // An empty posted value and a null key value leave the earlier "select" and "7" in place.
        args.applyPostedValue("");
        args.applyKeyValue(null);
        assertEquals("select", args.getCommandName());
        assertEquals("7", args.getCommandArgument());
        assertTrue(args.isCommandPresent("grid1", "grid1"));
        // Two empty names do not count as a present command.
        assertFalse(args.isCommandPresent("", ""));
    }
}
