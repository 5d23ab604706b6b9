package com.melrinex.calendar.interfaces;

import com.melrinex.calendar.EventTag;

public interface IEventContainer {
    /**
     * Adds an event to the container
     * @param et an EventTag to add
     */
    public void addEvent(EventTag et);
}
