/*
 * Stress-tests the descriptor cache in BeanUtil: four threads each store 20000 distinct names for
 * Bean, then every name is looked up again with Object to see whether its cached entry survived.
 */
package com.melrinex.util;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyDescriptor;

import org.junit.Test;

public class BeanUtilTest {

    public static class Bean {
        public String getFirst() { return null; }
        public String getSecond() { return null; }
    }

    @Test(timeout = 60000)
    public void keepsEveryDescriptorCachedByConcurrentLookups() throws InterruptedException {
        final int threads = 4, names = 20000;
        final Bean bean = new Bean();
        Thread[] workers = new Thread[threads];
        for (int t = 0; t < threads; t++) {
            // The offsets keep each thread's names disjoint, so the names bean0 through bean79999
            // are each stored exactly once.
            final int offset = t * names;
            workers[t] = new Thread() {
                public void run() {
                    for (int i = 0; i < names; i++)
                        BeanUtil.getPropertyDescriptors(bean, Bean.class, "bean" + (offset + i));
                }
            };
            workers[t].start();
        }
        // Joining every worker ensures all lookups have finished before the check begins.
        for (int t = 0; t < threads; t++)
            workers[t].join();

        // a name whose entry was kept still gives the bean's descriptors, not those of Object
        int kept = 0;
        for (int i = 0; i < threads * names; i++) {
            PropertyDescriptor[] descriptors = BeanUtil.getPropertyDescriptors(bean, Object.class, "bean" + i);
            if (descriptors.length == 3) // first, second and class
                kept++;
        }
        // All 80000 names must be found, so a single entry lost during the concurrent writes makes
        // the count fall short.
        assertEquals(threads * names, kept);
    }
}
