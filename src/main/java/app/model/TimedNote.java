/*
 * Note with an id, a log time, an end time and text; numbers start at zero.
 */
package app.model;

public class TimedNote {
    public int mID = 0;
    public long mLogDateTime = 0;
    public long mDateEnd = 0;
    public String mNote;

    public TimedNote() {}
}
