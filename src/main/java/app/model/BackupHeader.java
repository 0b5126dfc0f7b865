/*
 * Plain holder for a backup's version, date value and size.
 */
package app.model;

public class BackupHeader {
    public int ver;
    public long date;
    public int size;
}
