/*
 * Abstract base whose subclasses each supply a job type string.
 */
package com.melrinex.test;

public abstract class GridWrapper {

    public abstract String getJobType();
}
