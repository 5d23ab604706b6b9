/*
 * Collects date choosers and dated events from nested tags during the buffered body and renders
 * them when the tag ends. Chooser text is printed as soon as addDateChooser is called, while
 * events only accumulate through addEvent. doEndTag writes a header when any chooser registered,
 * then the buffered body, then one HTML month table for each calendar month that holds events,
 * with each event in its day cell. doStartTag and release both reset the lists, so a reused
 * instance starts empty.
 */
package com.melrinex.calendar;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.UDate;
import com.melrinex.calendar.interfaces.IEventContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.jsp.JspException;

/**
 * The calendar tag hosts the date choosers and the events of a page.
 * Each date chooser is written in place when it ends; the events are
 * shown after the body, one month table for each month that has events.
 */
public class CalendarTag extends BaseTag implements IEventContainer
{
    private ArrayList dateChoosers = new ArrayList();
    private ArrayList events = new ArrayList();

    public CalendarTag()
    {
        super();
    }

    public void release()
    {
        super.release();
        this.dateChoosers = new ArrayList();
        this.events = new ArrayList();
    }

    /**
     * Keeps the date chooser and writes its field where the chooser stands in the body.
     */
    protected void addDateChooser( DateChooserTag dc )
        throws JspException
    {
        this.dateChoosers.add( dc );
        try
        {
            // When called while the body is evaluated, pageContext.getOut() is the tag's buffered
            // body content, so the chooser's text lands at its place in the body and reaches the
            // page through doEndTag.
            pageContext.getOut().print( dc.getBodyText() );
        }
        catch( IOException e )
        {
            DotJError error = new DotJError( e, e.getMessage(), this );
            this.release();
            throw new JspException( error.toString() );
        }
    }

    public void addEvent( EventTag et )
    {
        this.events.add( et );
    }

    public int doStartTag()
        throws JspException
    {
        super.doStartTag();
        this.dateChoosers = new ArrayList();
        this.events = new ArrayList();
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag()
        throws JspException
    {
        // Without a valid license nothing is written, not even the body.
        if( this.checkLicense() == false )
            return EVAL_PAGE;

        StringBuffer output = new StringBuffer( 2048 );
        // The header comes before the body and is written only when at least one chooser
        // registered.
        if( !this.dateChoosers.isEmpty() )
            writeHeader( output );
        if( getBodyContent() != null )
            output.append( getBodyContent().getString() );
        writeEvents( output );
        try
        {
            pageContext.getOut().print( output.toString() );
        }
        catch( IOException e )
        {
            DotJError error = new DotJError( e, e.getMessage(), this );
            this.release();
            throw new JspException( error.toString() );
        }
        return EVAL_PAGE;
    }

    /**
     * Writes one month table for each month that holds an event, in date order.
     */
    private void writeEvents( StringBuffer output )
    {
        // Events without a date are dropped, and the rest are sorted ascending, so the events of
        // one month form a contiguous run.
        ArrayList dated = new ArrayList();
        for( int i = 0; i < this.events.size(); i++ )
        {
            EventTag event = (EventTag) this.events.get( i );
            if( event.getDate() != null )
                dated.add( event );
        }
        Collections.sort( dated, new Comparator()
        {
            public int compare( Object a, Object b )
            {
                return ((EventTag) a).getDate().getDateAsDate().compareTo( ((EventTag) b).getDate().getDateAsDate() );
            }
        } );

        // Each pass takes the month of the first unwritten event and advances to past every event
        // of that year and month. Example: two events in one month and one event two months later
        // give two tables; the empty month between them gets none.
        int from = 0;
        while( from < dated.size() )
        {
            Calendar month = toCalendar( ((EventTag) dated.get( from )).getDate() );
            int to = from;
            while( to < dated.size() && sameMonth( month, toCalendar( ((EventTag) dated.get( to )).getDate() ) ) )
                to++;
            writeMonth( output, month, dated.subList( from, to ) );
            from = to;
        }
    }

    private void writeMonth( StringBuffer output, Calendar month, java.util.List monthEvents )
    {
        Calendar day = (Calendar) month.clone();
        day.set( Calendar.DAY_OF_MONTH, 1 );
        int lastDay = day.getActualMaximum( Calendar.DAY_OF_MONTH );
        // This is the number of blank cells before day 1. With Sunday (1) first and day 1 on a
        // Wednesday (4), (4 - 1 + 7) % 7 = 3. The +7 keeps the result non-negative when the week
        // starts later, as with Monday (2) first and day 1 on a Sunday (1): (1 - 2 + 7) % 7 = 6.
        int lead = (day.get( Calendar.DAY_OF_WEEK ) - day.getFirstDayOfWeek() + 7) % 7;

        output.append( "<table>" ).append( LINE_SEP );
        output.append( "<caption>" ).append( UDate.newInstance( day ).getDate( "MMMM yyyy", getLocale() ) ).append( "</caption>" ).append( LINE_SEP );
        output.append( "<tr>" );
        for( int cell = 0; cell < lead; cell++ )
            output.append( "<td></td>" );
        for( int d = 1; d <= lastDay; d++ )
        {
            // A row closes before every day that falls in column 0. With lead 3, day 5 gives (3 +
            // 5 - 1) % 7 = 0 and starts the second row. The d > 1 test keeps a month that starts
            // in column 0 from opening with an empty row.
            if( (lead + d - 1) % 7 == 0 && d > 1 )
                output.append( "</tr>" ).append( LINE_SEP ).append( "<tr>" );
            output.append( "<td>" ).append( d );
            // Every event of the month is checked on every day, so each event lands in the cell of
            // its day of month.
            for( int i = 0; i < monthEvents.size(); i++ )
            {
                EventTag event = (EventTag) monthEvents.get( i );
                if( toCalendar( event.getDate() ).get( Calendar.DAY_OF_MONTH ) == d )
                    writeEvent( output, event );
            }
            output.append( "</td>" );
        }
        output.append( "</tr>" ).append( LINE_SEP ).append( "</table>" ).append( LINE_SEP );
    }

    private void writeEvent( StringBuffer output, EventTag event )
    {
        output.append( "<div" ).append( getKeyValue( "class", event.getStyleclass() ) )
            .append( getKeyValue( "title", event.getTooltip() ) ).append( ">" );
        // Only an event with a URL gets a link, whose target also comes from the event.
        if( event.getUrl() != null )
        {
            output.append( "<a" ).append( getKeyValue( "href", event.getUrl() ) )
                .append( getKeyValue( "target", event.getTarget() ) ).append( ">" )
                .append( event.getDisplayText() ).append( "</a>" );
        }
        else
        {
            output.append( event.getDisplayText() );
        }
        output.append( "</div>" );
    }

    private static Calendar toCalendar( UDate date )
    {
        // Uses the default time zone, so the month grouping and day numbers follow the server's
        // settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date.getDateAsDate() );
        return calendar;
    }

    private static boolean sameMonth( Calendar a, Calendar b )
    {
        return a.get( Calendar.YEAR ) == b.get( Calendar.YEAR ) && a.get( Calendar.MONTH ) == b.get( Calendar.MONTH );
    }
}
